/*
 * Holds one configurable item: its name, caption, a type of type DateRange, a numeric code, a free
 * value and optional min and max bounds. getMappedCodes turns the mapped code array into a
 * comma-separated string, or returns the override text when no array is set.
 */
package unnamed;

public class ItemDefinition {

    private String name = null;
    private DocumentRef group = null;
    private String caption = null;
    private DateRange type = null;
    private Integer code = null;
    /**
     * Starts as an empty array, not null.
     */
    private int[] codes = new int[0];
    private String value;
    /**
     * null means no mapping; getMappedCodes then returns overrideText, which may itself be null.
     */
    private int[] mappedCodes = null;
    private String overrideText = null;
    private Integer minValue = null;
    private Integer maxValue = null;

    public ItemDefinition(final String name, final DocumentRef group, final String caption, final DateRange type, final Integer code) {
        this.name = name;
        this.group = group;
        this.caption = caption;
        this.type = type;
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public String getCaption() {
        return this.caption;
    }

    public DateRange getType() {
        return this.type;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Translates the mapped codes into a comma-separated list; falls back to the override text.
    public String getMappedCodes() {
        // With no mapping, overrideText is returned even if it is null.
        if (this.mappedCodes == null) {
            if (this.overrideText != null) {
                return this.overrideText;
            }
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int code : mappedCodes) {
            String str = null;

            // Only 31, 33 and 40 are translated (to 33, 49 and 34). Every other code is dropped
            // without adding a separator.
            switch (code) {
                case 31:
                    str = String.valueOf(33);
                    break;
                case 33:
                    str = String.valueOf(49);
                    break;
                case 40:
                    str = String.valueOf(34);
                    break;
            }

            if (str != null) {
                // The comma goes before every kept value except the first. For example, {31, 7,
                // 40} gives "33,34", and an empty or all-unknown array gives "".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(str);
            }
        }

        return sb.toString();
    }

    public void setOverrideText(String overrideText) {
        this.overrideText = overrideText;
    }

    public Integer getMinValue() {
        return minValue;
    }

    public void setMinValue(Integer value) {
        this.minValue = value;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer value) {
        this.maxValue = value;
    }
}
