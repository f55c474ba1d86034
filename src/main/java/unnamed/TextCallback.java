/*
 * Holds a text that stays null until setText, together with its owner.
 */
package unnamed;

class TextCallback extends BaseCallback {
    String text = null;
    final TaskOwner owner;

    TextCallback(TaskOwner owner) {
        super();
        this.owner = owner;
    }

    public void setText(String text) {
        this.text = text;
    }
}
