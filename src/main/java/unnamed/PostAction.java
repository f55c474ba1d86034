package unnamed;

/**
 * Praca wykonywana w tle, gdy okno pokazuje stronę zajętości (runInBackground)
 */
public interface PostAction {

    void execute();
}
