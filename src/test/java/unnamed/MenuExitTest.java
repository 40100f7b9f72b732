/*
 * Checks that choosing the main menu's second item ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: FIRE on the second item ends the MIDlet. */
public class MenuExitTest {

    @Test
    public void fireOnExitEndsTheMidlet() throws Exception {
        MenuCanvas menu = Phone.start();
        Phone.menuKey(menu, Canvas.DOWN);
        Phone.menuKey(menu, Canvas.FIRE);
        // waitFor polls every 50 ms, up to 300 times, until the current MIDlet is no longer
        // DuneRebirth.
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof main.DuneRebirth);
            }
        });
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof main.DuneRebirth);
    }
}
