/*
 * Keeps a current snapshot plus up to ten older copies, newest first, and lets the newest be
 * restored.
 */
package unnamed;

import java.util.ArrayList;

class UndoStack {

    final StatusModule owner;

	private NodeSnapshot current = null;

	private ArrayList history = new ArrayList();

	private final int maxHistory = 10;

    UndoStack(StatusModule _statusModule) {
        this.owner = _statusModule;
    }

	void push(NodeSnapshot _snapshot) {
		ArrayList tmp = null;

		if (current != null) {
			tmp = new ArrayList();
			// The previous current goes to the front, followed by copies of at most nine older
			// entries, so history never holds more than ten.
			tmp.add(current.copy());
		}
		
		if (history != null) {
			for (int i = 0; i < history.size() && i < (maxHistory - 1); i++) {
				tmp.add(((NodeSnapshot) history.get(i)).copy());
			}
		}

		history = tmp;
		
		current = _snapshot;
	}

	void undo() {
		if (history != null && history.size() > 0) {
			// undo makes a copy of the newest history entry current and removes that entry; the
			// snapshot it replaces is discarded.
			current = ((NodeSnapshot) history.get(0)).copy();
			history.remove(0);
		}
	}

	boolean canUndo() {
		if (history != null && history.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	NodeSnapshot getCurrent() {
		return current;
	}
}
