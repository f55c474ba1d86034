/*
 * Holds an ordered list of protocol records or values. Package classes can reach the items field
 * directly, and outside callers read its size and elements by index.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Lista rekordów (albo wartości) protokołu.
 */
public class DataRecordList {

    final ArrayList<Object> items = new ArrayList<Object>();

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }
}
