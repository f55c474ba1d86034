package unnamed;

//--- licencja modulu z parametrow serializacji
public interface License {

    boolean isActive();

    boolean isDemo();

    DateTimeValue getDemoDate();

    String getName();
}
