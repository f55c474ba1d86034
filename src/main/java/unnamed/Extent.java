package unnamed;

/**
 * Komponent w stałej odległości od prawej (dolnej) krawędzi; rozmiar podany albo preferowany.
 * min i pref to odstępy od drugiej krawędzi (minimalny i preferowany).
 */
public class Extent implements AbsoluteLayout.Axis {
	private final int trail;
	private final int size;
	private final int pref;

	public Extent(int trail, int min, int pref) {
		this(trail, -1, min, pref);
	}

	public Extent(int trail, int size, int min, int pref) {
		this.trail = trail;
		this.size = size;
		this.pref = pref;
	}

	@Override
	public int[] place(int length, int preferred) {
		int s = size < 0 ? preferred : size;
		return new int[] { length - trail - s, s };
	}

	@Override
	public int required(int preferred) {
		return pref + (size < 0 ? preferred : size) + trail;
	}
}
