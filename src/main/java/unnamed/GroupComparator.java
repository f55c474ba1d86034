/*
 * Orders GroupRecord objects by name using Polish collation rules, so accented letters sort next
 * to their base letters instead of by character code.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Grupy sklepów wg nazwy
 */
class GroupComparator implements Comparator {

    final StatusModule owner;
    private final Collator collator = Collator.getInstance(new Locale("pl", "PL"));

    GroupComparator(StatusModule owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return collator.compare(((GroupRecord) o1).getName(), ((GroupRecord) o2).getName());
    }
}
