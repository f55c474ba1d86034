package unnamed;

import java.util.ArrayList;

/**
 * Grupy sklepów wg nazwy
 */
class GroupIndex {

    private final ArrayList<GroupRecord> groups = new ArrayList<GroupRecord>();

    /** Grupa o nazwie name; nowa, gdy jej nie ma */
    GroupRecord get(String name) {
        for (GroupRecord group : groups) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        GroupRecord group = new GroupRecord(name);
        groups.add(group);
        return group;
    }

    GroupRecord get(int i) {
        return groups.get(i);
    }

    int size() {
        return groups.size();
    }
}
