/*
 * Tree entry for TreeIndex; a null parentKey marks a root.
 */
package pl.com.galnolix.pcm72.pcmrepl;

class TreeNode {
    Integer key;
    String name;
    Integer parentKey;

    public TreeNode() {
        super();
    }

};
