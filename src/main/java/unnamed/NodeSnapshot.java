package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Snapshot of a node and the ids of its children, kept for undo.
 */
class NodeSnapshot {

    final StatusModule owner;

	private ViewType node = null;

	private ArrayList children = null;

	NodeSnapshot(StatusModule _statusModule) {
        this.owner = _statusModule;
	}
	
	//konstruktor do utworzenia znacznika z juz utworzonego wezla
	NodeSnapshot(StatusModule _statusModule, ViewType _node, ArrayList _children) {
		// Delegates to the two-argument constructor, which sets owner and node, then keeps the
		// given list as is.
		this(_statusModule, _node);
		this.children = _children;
	}

	//konstruktor do utworzenia znacznika z juz utworzonego wezla
	NodeSnapshot(StatusModule _statusModule, ViewType _node) {
        this.owner = _statusModule;
		this.node = _node;
	}

	ViewType getNode() {
		return node;
	}

	ArrayList getChildren() {
		return children;
	}

	//powielanie zawartosci
	NodeSnapshot copy() {

		NodeSnapshot cpy = new NodeSnapshot(owner);

		cpy.node = this.node;

		//zawartosc wezla moze byc niedostepna dla danych w jego podstawie
		//(przypadek szczegolny)
		if (this.children != null) {
			cpy.children = new ArrayList();
			for (Iterator itr = this.children.iterator(); itr.hasNext();) {
				Integer id = (Integer) itr.next();
				cpy.children.add(new Integer(id.intValue()));
			}
		}

		return cpy;
	}

}
