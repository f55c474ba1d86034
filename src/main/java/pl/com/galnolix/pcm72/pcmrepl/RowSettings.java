/*
 * Holds one row's values: a Product, an item list, state flags, Money amounts, a quantity and a
 * sequence. The fields are package-private, so only code in this package sets them. Outside it,
 * the class is read-only through its getters.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;

import unnamed.Money;
import unnamed.Product;

public class RowSettings {
    Product document;
    ArrayList items;
    boolean loaded;
    boolean modified;
    boolean visible;
    boolean readOnly;
    Money amount;
    Money discount;
    int quantity;
    int sequence;
    Money unitPrice;
    Money netAmount;

    public RowSettings() {
        super();
        this.document = null;
        this.items = new ArrayList();
        this.loaded = false;
        this.modified = false;
        this.visible = false;
        this.readOnly = false;
        // Money fields start at ZERO rather than null, so a new instance returns ZERO from each
        // Money getter.
        this.amount = Money.ZERO;
        this.discount = Money.ZERO;
        this.quantity = 0;
        this.sequence = 0;
        this.unitPrice = Money.ZERO;
        this.netAmount = Money.ZERO;
    }

    public Product getDocument() {
        return document;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in this object.
     */
    public ArrayList getItems() {
        return items;
    }

    public Money getAmount() {
        return amount;
    }

    public Money getDiscount() {
        return discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public Money getUnitPrice() {
        return unitPrice;
    }

    public Money getNetAmount() {
        return netAmount;
    }

};
