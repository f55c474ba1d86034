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
        MessageDialog dialog = new MessageDialog(title, message, null,
                DialogButtons.CANCEL, owner.getButtonFont(),
                DialogIcons.DEFAULT_ICON,
                DialogColors.FOREGROUND,
                DialogColors.BACKGROUND,
                owner, owner.getKeyboard(), owner.isCompact());

        CallResult info =
                owner.showDialog(dialog, false, true);
        info.setActive(true);
        info.reset();
    }
}
