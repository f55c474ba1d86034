package unnamed;

/**
 * Parametr konfiguracji edytowany w ParamsPanel: nazwa (klucz), typ, opis i wartość tekstowa.
 * Lista indeksowana trzyma jako wartość tekst wybranej pozycji, a jako liczbę jej indeks.
 */
public class Parameter implements Cloneable {

    private final String name;
    private final ParamType type;
    private final String label;
    private final String defaultValue;
    private final String[] items;
    private final int min;
    private final int max;
    private String value;
    private String tooltip = "";
    private boolean editable = true;

    public Parameter(String name, ParamType type, String label, String defaultValue, String[] items, int min, int max) {
        this.name = name;
        this.type = type;
        this.label = label;
        this.defaultValue = defaultValue;
        this.items = items;
        this.min = min;
        this.max = max;
        this.value = defaultValue;
    }

    public String getName() {
        return name;
    }

    public ParamType getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /** Pozycje listy (dla list) */
    public String[] getItems() {
        return items;
    }

    public String[] getOptions() { return getItems(); }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Indeks wybranej pozycji listy indeksowanej, dla innych typów wartość jako liczba */
    public int getIntValue() {
        if (type == ParamType.vt_IndexedList) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(value)) {
                    return i;
                }
            }
        }
        return TextUtils.toInt(value, 0);
    }

    public void setIntValue(int intValue) {
        if (type == ParamType.vt_IndexedList && intValue >= 0 && intValue < items.length) {
            value = items[intValue];
        } else {
            value = String.valueOf(intValue);
        }
    }

    public int getIndex() { return getIntValue(); }

    public void setIndex(int index) { setIntValue(index); }

    /**
     * Kopia parametru z bieżącą wartością: edytor zmienia kopię i oddaje ją do zapisu,
     * a źródło parametrów ma do porównania wartość sprzed zmiany
     */
    public Parameter getOriginal() {
        try {
            return (Parameter) clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
