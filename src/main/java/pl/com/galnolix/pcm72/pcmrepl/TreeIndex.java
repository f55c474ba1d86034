/*
 * Maps TreeNode keys to nodes and resolves a node to the name of its topmost ancestor.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.HashMap;

class TreeIndex {
    HashMap nodes;

    public TreeIndex() {
        super();
        this.nodes = new HashMap();
    }

    void addNode(TreeNode node) {
        // A node with an existing key replaces the earlier one.
        this.nodes.put(node.key, node);
    }

    // returns the name of the topmost ancestor of the given node
    String getPathName(Integer key) {
        String name = "";
        // For 3 under 2 under root 1, this returns the name of 1; a root returns its own name.
        name = ((TreeNode) this.nodes.get(key)).name;
        Integer parentKey = ((TreeNode) this.nodes.get(key)).parentKey;
        while (parentKey != null) {
            name = ((TreeNode) this.nodes.get(parentKey)).name;
            parentKey = ((TreeNode) this.nodes.get(parentKey)).parentKey;
        }
        return name;
    }

};
