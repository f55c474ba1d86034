/*
 * Combo box that lists display names of enum constants and maps the selected row back to its
 * constant. Names are added to the box in the same order as constants are added to values, so a
 * row index is also an index into values.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;

import javax.swing.JComboBox;

//--- lista rozwijana wartosci enuma z nazwami do wyswietlenia
public class EnumComboBox<E extends Enum<E>> extends JComboBox<String> {

    private final ArrayList<E> values = new ArrayList<>();

    public EnumComboBox(Class<E> enumClass, EnumMap<E, String> names) {
        for (E value : enumClass.getEnumConstants()) {
            // Constants with no name in the map are left out of both lists.
            if (names.containsKey(value)) {
                values.add(value);
                addItem(names.get(value));
            }
        }
    }

    public E getSelectedValue() {
        int index = getSelectedIndex();
        return index < 0 ? null : values.get(index);
    }

    public void setSelectedValue(E value) {
        setSelectedIndex(values.indexOf(value));
    }

    //wybiera wartosc tylko jesli jest na liscie
    public void selectValue(E value) {
        if (values.contains(value)) {
            setSelectedValue(value);
        }
    }
}
