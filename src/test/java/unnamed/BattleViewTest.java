package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 4: the cursor moves by cell and the map scrolls at the screen edge; fog hides what no own
 * unit or building has seen; 0 shows the minimap, with dots once an outpost stands and power is
 * positive.
 */
public class BattleViewTest {

    @Test
    public void cursorScrollsFogHidesAndMinimapShowsDots() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        Phone.key(canvas, Canvas.RIGHT, 3);
        assertEquals(3, Phone.get(canvas, "posX"));
        assertEquals(0, canvas.map.getViewPosition()[0]);
        Phone.key(canvas, Canvas.RIGHT, 9);
        assertEquals(12, Phone.get(canvas, "posX"));
        assertTrue(canvas.map.getViewPosition()[0] > 0);

        assertEquals(1, canvas.map.revealed[2][2]);
        assertEquals(0, canvas.map.revealed[33][0]);

        canvas.keyPressed(Canvas.KEY_NUM0);
        assertTrue(((Boolean)Phone.get(canvas, "minimapMode")).booleanValue());
        Phone.build(canvas, 1, 0, 2);
        Phone.build(canvas, 2, 8, 5);
        Phone.step(1);
        assertTrue(canvas.player.getPower() > 0);
        assertEquals(0, minimapPixel(canvas, 5, 7));
        Phone.build(canvas, 7, 8, 2);
        Phone.step(1);
        assertEquals(0xFF0000, minimapPixel(canvas, 5, 7));
        assertEquals(0, minimapPixel(canvas, 33, 0));
    }

    private static int minimapPixel(BattleCanvas canvas, int x, int y) {
        int[] argb = new int[1];
        canvas.minimapImage.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }
}
