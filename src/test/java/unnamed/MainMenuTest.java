package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 2: UP and DOWN move the highlight and wrap; FIRE on the first item opens the house picker. */
public class MainMenuTest {

    @Test
    public void highlightWrapsAndFireOpensThePicker() throws Exception {
        MenuCanvas menu = Phone.start();
        Phone.menuKey(menu, Canvas.UP);
        assertEquals(1, Phone.get(menu, "menuIndex"));
        Phone.menuKey(menu, Canvas.DOWN);
        assertEquals(0, Phone.get(menu, "menuIndex"));
        Phone.menuKey(menu, Canvas.DOWN);
        Phone.menuKey(menu, Canvas.DOWN);
        assertEquals(0, Phone.get(menu, "menuIndex"));
        Phone.menuKey(menu, Canvas.FIRE);
        assertEquals(1, Phone.get(menu, "screen"));
    }
}
