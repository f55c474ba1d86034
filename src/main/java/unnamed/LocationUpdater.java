/*
 * Positions the OSD window from its placement and then repaints. A set offset wins; without one
 * the window goes over the anchor component, or to the default spot when there is no anchor.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;

class LocationUpdater implements Runnable {

    final OsdDisplay owner;

    LocationUpdater(OsdDisplay _osdWindow) {
        this.owner = _osdWindow;
    }

    public void run() {
        // With no placement the method returns before positioning or repainting.
        if (owner.window.placement == null) return;

        Point offset = owner.window.placement.getOffset();

        if (offset == null) {

            //pobranie referencji komponentu wewnatrz ktorego ma byc wyswietlane OSD
            Component osdRoot = owner.window.placement.getAnchor();

            if (osdRoot == null) {
                //ustawienie pozycji
                owner.window.positionDefault();
            } else {
                //ustawienie pozycji
                owner.window.positionOver(osdRoot);
            }
        } else {
            //ustawienie pozycji
            owner.window.setLocation(offset);
        }

        owner.window.repaint();
    }
}
