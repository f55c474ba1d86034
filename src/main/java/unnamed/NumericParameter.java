package unnamed;

/**
 * Parametr liczbowy z miejscami po przecinku: wartość zapisana jako liczba całkowita
 * w jednostkach 10^-scale (np. 150 przy scale 2 to 1,50).
 */
public class NumericParameter extends Parameter {

    private final int scale;

    public NumericParameter(String name, String label, String defaultValue, int min, int max, int scale) {
        super(name, ParamType.vt_Integer, label, defaultValue, new String[0], min, max);
        this.scale = scale;
    }

    public int getScale() {
        return scale;
    }
}
