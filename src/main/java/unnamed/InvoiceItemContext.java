/*
 * Bundles a document item with its item attributes, an optional product group and a public
 * included flag; hasAttribute scans the attributes in order, casting each to ItemAttribute, and
 * reports whether any has the given type.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Pozycja dokumentu wraz z jej atrybutami.
 */
public class InvoiceItemContext {

    DocumentItem item = null;

    ArrayList attributes = new ArrayList();

    ProductGroup group = null;

    public boolean included = false;

    public InvoiceItemContext(DocumentItem item, ArrayList attributes) {
        this.item = item;
        this.attributes = attributes;
    }

    public InvoiceItemContext(DocumentItem item, ArrayList attributes, ProductGroup group) {
        this.item = item;
        this.attributes = attributes;
        this.group = group;
    }

    public boolean hasAttribute(int id) {
        for (Object ia : attributes ){
            if( ((ItemAttribute)ia).getType() == id ) return true;
        }
        return false;
    }

}
