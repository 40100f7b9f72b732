package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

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
                return BattleCanvas.instance.running && BattleCanvas.instance.resourceCounter.fps + BattleCanvas.instance.startTime > 0;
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
