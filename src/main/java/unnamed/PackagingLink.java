package unnamed;

// Powiązanie towaru z opakowaniem zwrotnym (tabela Powiazanie: TowId, OpakId, IleWOpak, Tandem).
public class PackagingLink extends TableEntity {

    public PackagingLink() {
        this(null);
    }

    public PackagingLink(DataRecord record) {
        super("Powiazanie", new String[] {"TowId"}, false, record);
    }

    public void setProductId(Integer v) { set("TowId", v); }
    public void setPackagingId(Integer v) { set("OpakId", v); }
    public void setLinkedProductId(Integer v) { set("OpakId", v); }
    /** Opakowanie w numeracji sklepu (dopóki nie ma towaru centrali). */
    public Integer getShopItemId() { return intOf("OpakId"); }
    public Integer getLinkedShopItemId() { return getShopItemId(); }
    public void setQuantity(Money v) { set("IleWOpak", v); }
    public void setType(int v) { set("Tandem", v); }
}
