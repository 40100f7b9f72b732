package unnamed;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host and drives it by keys, as a player would.
 * Each test class runs in a JVM of its own, since the game keeps its state in singletons.
 */
final class Phone {

    /** Starts the MIDlet and waits for the main menu. */
    static MenuCanvas start() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "main.DuneRebirth"});
        waitFor("the main menu", new Condition() {
            public boolean holds() throws Exception {
                return MenuCanvas.instance != null && GameAssets.hiddenSurfaceSprites[9] != null;
            }
        });
        return MenuCanvas.instance;
    }

    /**
     * Opens the house picker, picks the house by its key (0 RIGHT, 1 DOWN, 2 LEFT) and starts its
     * battle. The game's own threads are then stopped, so that the test steps Game.update() itself.
     */
    static BattleCanvas battle(int house) throws Exception {
        final MenuCanvas menu = start();
        menuKey(menu, Canvas.FIRE);
        menuKey(menu, house == 0 ? Canvas.RIGHT : house == 1 ? Canvas.DOWN : Canvas.LEFT);
        menuKey(menu, Canvas.FIRE);
        waitFor("the battle", new Condition() {
            public boolean holds() {
                return BattleCanvas.instance.running;
            }
        });
        BattleCanvas.instance.active = false;
        Thread.sleep(300);
        return BattleCanvas.instance;
    }

    /** Sends a key to the menu and waits until its loop has taken it. */
    static void menuKey(final MenuCanvas menu, int gameAction) throws Exception {
        menu.keyPressed(menu.getKeyCode(gameAction));
        waitFor("the key", new Condition() {
            public boolean holds() throws Exception {
                return ((Integer)get(menu, "pendingKey")).intValue() == 0;
            }
        });
        Thread.sleep(50);
    }

    static void key(BattleCanvas canvas, int gameAction, int times) {
        for (int i = 0; i < times; i++) canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Moves the battle cursor to the cell (x, y), from the top left corner. */
    static void cursor(BattleCanvas canvas, int x, int y) {
        key(canvas, Canvas.LEFT, 60);
        key(canvas, Canvas.UP, 60);
        key(canvas, Canvas.RIGHT, x);
        key(canvas, Canvas.DOWN, y);
    }

    static void fireAt(BattleCanvas canvas, int x, int y) {
        cursor(canvas, x, y);
        key(canvas, Canvas.FIRE, 1);
    }

    static void step(int times) {
        for (int i = 0; i < times; i++) Game.getInstance().update();
    }

    /** Steps the game until the condition holds, at most the given number of steps. */
    static void stepUntil(String what, int most, Condition condition) throws Exception {
        for (int i = 0; i < most; i++) {
            if (condition.holds()) return;
            Game.getInstance().update();
        }
        throw new AssertionError("not within " + most + " steps: " + what);
    }

    /** Places a building for the player as the construction menu does, and steps until it is built. */
    static Building build(BattleCanvas canvas, int type, int x, int y) throws Exception {
        canvas.world.tryBuild(type, x, y, canvas.playerId, -1, true);
        final Building b = (Building)canvas.world.getEntity(x, y);
        if (b == null || b.getType() != type) throw new AssertionError("building " + type + " not placed at " + x + "," + y);
        stepUntil("building " + type + " built", 2000, new Condition() {
            public boolean holds() {
                return b.getPhase() == 2;
            }
        });
        return b;
    }

    /** The entities of a kind (range 0 a unit, 1 a building), type and owner, in the order they were added. */
    static Vector find(int range, int type, int owner) {
        Vector found = new Vector();
        Game world = Game.getInstance();
        for (int i = 0; i < world.entityCount; i++) {
            MapObject e = world.entities[i];
            if (e.getCategory() == range && e.getType() == type && e.getTeam() == owner) found.addElement(e);
        }
        return found;
    }

    /** Draws the battle screen as the phone does, and returns the colours in a part of it. */
    static Set pixels(BattleCanvas canvas, int x, int y, int width, int height) {
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(screen.getGraphics());
        int[] argb = new int[width * height];
        screen.getRGB(argb, 0, width, x, y, width, height);
        Set colours = new HashSet();
        for (int i = 0; i < argb.length; i++) colours.add(Integer.valueOf(argb[i] & 0xFFFFFF));
        return colours;
    }

    /** Reads a private field of the game's objects. */
    static Object get(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.holds()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
