/*
 * A Runnable that builds a MessagePage with the stored title and message, a cancel button and the
 * error icon, using the owner frame's font, keyboard and compact setting. It then opens the page
 * as a tab dialog, activates it and resets it.
 */
package unnamed;

class CancelTask implements Runnable {

    final String title;
    final String message;
    final BaseMainAppFrame owner;

    CancelTask(BaseMainAppFrame owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        MessagePage dialog = new MessagePage(title, message, null,
                MessageButtons.CANCEL, owner.getButtonFont(),
                IconId.ERROR,
                IconSet.DIALOG_ICONS,
                IconSet.DIALOG_KEYS,
                owner, owner.getKeyboard(), owner.isCompact());

        ChangeCallback info =
                owner.createTabDialog(dialog, false, true);
        info.setActive(true);
        info.reset();
    }
}
