package unnamed;

//--- parametr serializacji odczytany z bazy (grupa, nazwa, wartosc)
class SerialParamEntry implements SerialParam {

    private final String group;
    private final String name;
    private final String value;

    SerialParamEntry(String group, String name, String value) {
        this.group = group;
        this.name = name;
        this.value = value;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Parametry z bazy sklepu nie maja znacznika ochrony. */
    public boolean isProtected() {
        return false;
    }
}
