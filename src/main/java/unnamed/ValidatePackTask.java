/*
 * Validates the OSD window and, when packAfter was set at creation, packs it afterwards so the
 * window sizes to the validated layout.
 */
package unnamed;

class ValidatePackTask implements Runnable {

    final OsdDisplay owner;

    final boolean packAfter;

    ValidatePackTask(OsdDisplay _osdWindow, boolean _packAfter) {
        this.owner = _osdWindow;
        this.packAfter = _packAfter;
    }

    public void run() {
        owner.window.validate();
        if (packAfter) {
            owner.window.pack();
        }
    }
}
