package unnamed;

// Stan i ceny towaru w magazynie (tabela Istw).
public class PeriodCheck extends TableEntity {

    public PeriodCheck() {
        this(null);
    }

    public PeriodCheck(DataRecord record) {
        super("Istw", new String[] {"TowId", "MagId"}, false, record);
    }

    public void setProductId(Integer v) { set("TowId", v); }
    public void setAttributeId(Integer v) { set("MagId", v); }
    public void setShopId(Integer v) { set("MagId", v); }
    public void setOpeningValue(Money v) { set("StanPocz", v); }
    public void setDefaultValue(Money v) { set("StanPocz", v); }
    public void setMinValue(Money v) { set("StanMin", v); }
    public void setMaxValue(Money v) { set("StanMax", v); }
    public void setCurrentValue(Money v) { set("StanMag", v); }
    public void setValue(Money v) { set("StanMag", v); }
    public void setReservedValue(Money v) { set("Rezerwacja", v); }
    public void setLowerLimit(Money v) { set("Rezerwacja", v); }
    public void setOrderedValue(Money v) { set("Zamowiono", v); }
    public void setUpperLimit(Money v) { set("Zamowiono", v); }
    public void setPurchasePrice(Money v) { set("CenaZak", v); }
    public void setNetPrice(Money v) { set("CenaEw", v); }
    public void setGrossPrice(Money v) { set("CenaDet", v); }
    public void setWholesalePrice(Money v) { set("CenaHurt", v); }
    public void setMinPrice(Money v) { set("CenaMin", v); }
    public void setMaxPrice(Money v) { set("CenaMax", v); }
}
