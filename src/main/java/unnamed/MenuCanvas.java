/*
 * Runs the start-up menu on its own thread. It first shows a loading image, loads the game
 * resources through GameAssets, then loops: it handles the last stored key, updates the menu
 * state, redraws off-screen and flushes. Screen 0 is a two-item text list; screen 1 shows three
 * panel icons with a frame around the selected one. Key presses arrive through keyPressed, which
 * only stores the code for the loop to consume. Choices go to the listener as action 0 (exit) or 1
 * (start), and the loop ends once running is false.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MenuCanvas extends GameCanvas implements Runnable
{

    /**
     * 0 is the text list and 1 the icon panel; FIRE on the first list item switches to 1, and
     * nothing here switches back.
     */
    private int screen = 0;
    public static MenuCanvas instance;
    /**
     * Written by keyPressed and cleared by the loop; zero means no key is waiting, so a press that
     * lands before the loop reads it replaces the earlier one.
     */
    private int pendingKey;
    /**
     * Checked once per loop pass; it is cleared here when the icons are missing, and the listener
     * can clear it to end the loop.
     */
    public boolean running = true;
    public MenuListener listener;
    /** Screen width */
    private int width;
    /** Screen height */
    private int height;
    /** Screen graphics */
    private Graphics graphics;
    /** Loading screen tile */
    private TileLayer loadingSprite;
    /** Palette of the loading screen */
    private ResourceIntArray palette;
    /** Screen font */
    private Font font;
    /** Loading text */
    private String loadingText = "Loading...";
    /** Currently selected menu item */
    private int menuIndex;
    /** Menu item list */
    private String[] menuItems =
    {
        "Начало игры", "Выход"
    };
    /**
     * Index into panelIcons and itemPositions, so it stays in 0..2; it starts at 2, the icon drawn
     * at the top left.
     */
    public int selectedIndex = 2;

    /**
     * One x,y pair per icon: 0 at top right, 1 at bottom centre, 2 at top left; filled in run once
     * the icon images exist.
     */
    private int[][] itemPositions = new int[3][2];

    public MenuCanvas()
    {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // GameCanvas returns its off-screen buffer here, so nothing drawn on it shows until
        // flushGraphics.
        graphics = getGraphics();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(font);
        // Load the loading screen image and the interface data
        loadingSprite = new TileLayer("/data/interface/loading.simg"); //loading screen image
        palette = new ResourceIntArray("/data/interface/interface.bin");
    }

    public final void run()
    {
        // clear the off-screen img
        clearScreen();
        // draw the loading screen
        loadingSprite.draw(graphics, palette, (width / 2 - loadingSprite.width / 2), (height / 2 - loadingSprite.height / 2));
        graphics.setColor(0xFF0000);
        // Centred by half the string width and placed 10 pixels plus one font height above the
        // bottom edge.
        graphics.drawString(loadingText, (width / 2) - (font.stringWidth(loadingText) / 2), height - 10 - font.getHeight(), Graphics.LEFT | Graphics.TOP);
        flushGraphics();

        try
        {
            // Must run before the positions below, which read icon sizes; if it throws,
            // itemPositions stays all zeros and the loop still starts.
            GameAssets.loadResources();
            // The right edge sits 2 pixels in from the screen edge: with width 240 and a 40-pixel
            // icon, x is 198.
            itemPositions[0][0] = width - GameAssets.panelIcons[0].image.getWidth() - 2;
            itemPositions[0][1] = 10;
            itemPositions[1][0] = (width / 2) - (GameAssets.panelIcons[1].image.getWidth() / 2);
            itemPositions[1][1] = this.height - GameAssets.panelIcons[1].image.getHeight() - 10;
            itemPositions[2][0] = 5;
            itemPositions[2][1] = 10;
        }
        catch (Exception ex)
        {
            graphics.drawString("Error", 0, 0, Graphics.LEFT | Graphics.TOP);
            ex.printStackTrace();
        }
        try
        {
            //handle the pressed key and draw the current screen
            while (running)
            {
                if (pendingKey != 0)
                {
                    // Mapping to game actions lets the switches below test UP, DOWN, LEFT, RIGHT
                    // and FIRE rather than raw key codes.
                    int code = getGameAction(pendingKey);
                    switch (screen)
                    {
                        case 0:
                            {
                                switch (code)
                                {
                                    case Canvas.UP:
                                        {
                                            menuIndex--;
                                            // Wraps around: with two items, UP on item 0 selects
                                            // item 1 and DOWN on item 1 selects item 0.
                                            if (menuIndex < 0) menuIndex = menuItems.length - 1;
                                            break;
                                        }
                                    case Canvas.DOWN:
                                        {
                                            menuIndex++;
                                            if (menuIndex > menuItems.length - 1) menuIndex = 0;
                                            break;
                                        }
                                    case Canvas.FIRE:
                                        {
                                            switch (menuIndex)
                                            {
                                                case 0:
                                                    {
                                                        // FIRE on item 0 opens the icon panel; FIRE on item
                                                        // 1 asks the listener to exit.
                                                        screen = 1;//панель выбора сценициев
                                                        break;
                                                    }
                                                case 1:
                                                    {
                                                        listener.onMenuAction(0);
                                                        break;
                                                    }
                                            }
                                            break;
                                        }
                                }
                                break;
                            }

                        case 1:
                            {
                                switch (code)
                                {
                                    // UP and LEFT pick icon 2, RIGHT icon 0 and DOWN icon 1,
                                    // matching the top-left, top-right and bottom places in
                                    // itemPositions.
                                    case Canvas.UP:
                                        {
                                            selectedIndex = 2;
                                            break;
                                        }
                                    case Canvas.LEFT:
                                        {
                                            selectedIndex = 2;
                                            break;
                                        }
                                    case Canvas.RIGHT:
                                        {
                                            selectedIndex = 0;
                                            break;
                                        }
                                    case Canvas.DOWN:
                                        {
                                            selectedIndex = 1;
                                            break;
                                        }
                                    case Canvas.FIRE:
                                        {
                                            // The listener reads selectedIndex for the chosen
                                            // icon, so it must be set before this call.
                                            listener.onMenuAction(1);
                                            break;
                                        }

                                }
                                break;
                            }

                    }
                    // Clearing the stored key makes each press act only once.
                    pendingKey = 0;
                }



                // clear the off-screen img with the black color
                clearScreen();
                switch (screen)
                {
                    case 0:
                        loadingSprite.draw(graphics, palette, (width / 2 - loadingSprite.width / 2), (height / 2 - loadingSprite.height / 2));
                        graphics.setColor(255, 128, 64);
                        // The frame starts 2 pixels left of the item text and 1 pixel above it:
                        // with font height 12 and two items, item 1 text is at y = height - 24 +
                        // 12 - 5 and the frame at one less, 13 pixels tall.
                        graphics.drawRect((width / 2) - (font.stringWidth(menuItems[menuIndex]) / 2) - 2, (height - (font.getHeight() * (menuItems.length))) + (font.getHeight() * menuIndex) - 4 - 2, font.stringWidth(menuItems[menuIndex]) + 2, font.getHeight() + 1);
                        graphics.setColor(0xFF0000);
                        for (int i = 0; i < menuItems.length; i++)
                        {
                            //center the msg by getting the half size of the string from centerX
                            graphics.drawString(menuItems[i], (width / 2) - (font.stringWidth(menuItems[i]) / 2), (height - (font.getHeight() * (menuItems.length))) + (font.getHeight() * i) - 5, Graphics.LEFT | Graphics.TOP);
                        }
                        break;

                    case 1:
                        {
                            // Stops the loop instead of drawing when the icons were never loaded.
                            if (GameAssets.panelIcons[0] == null)
                            {
                                running = false;
                                break;
                            }
                            //графическое очертание иконок
                            graphics.setColor(0xFFFFFF);
                            // The start time lets the icon drawing time in milliseconds be printed
                            // in the top-left corner.
                            long l = System.currentTimeMillis();
                            // The frame is drawn first, one pixel outside the selected icon, so
                            // the icons paint over its inner edge.
                            graphics.drawRect(itemPositions[selectedIndex][0] - 1, itemPositions[selectedIndex][1] - 1, GameAssets.panelIcons[selectedIndex].image.getWidth() + 1, GameAssets.panelIcons[selectedIndex].image.getHeight() + 1);
                            GameAssets.panelIcons[2].paintAt(graphics, itemPositions[2][0], itemPositions[2][1]);
                            GameAssets.panelIcons[0].paintAt(graphics, itemPositions[0][0], itemPositions[0][1]);
                            GameAssets.panelIcons[1].paintAt(graphics, itemPositions[1][0], itemPositions[1][1]);
                            graphics.drawString("" + (System.currentTimeMillis() - l), 0, 0, 0);
                            break;
                        }
                }
                try
                {
                    // sleep for 1ms..
                    Thread.sleep(1L);
                }
                catch (InterruptedException ie)
                {
                    ie.printStackTrace();
                    // An interrupt ends the loop.
                    break;
                }
                // flush the off-screen img onto the screen
                flushGraphics();
            }
            Thread.sleep(1L);
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }
        // Printed whether the loop ended by running being false, by an interrupt or by a failed
        // sleep.
        System.out.println("Thread ended");
    }

    public final void keyPressed(final int keyCode)
    {
        // Runs on the event thread and only stores the code; all handling happens in the run loop.
        pendingKey = keyCode;
    }

    /** Paints the screen black */
    private void clearScreen()
    {
        // Colour 0 is black; the fill covers the whole screen so no earlier frame shows through.
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
    }
}
