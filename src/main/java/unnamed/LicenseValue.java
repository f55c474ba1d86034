package unnamed;

//--- parametr klucza bez daty demo
public class LicenseValue {

    public final String name;
    public final String value;

    public LicenseValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
