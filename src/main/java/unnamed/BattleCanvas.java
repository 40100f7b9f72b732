/*
 * Runs the battle screen of a grid-based strategy game on a MIDP Canvas, where each map cell is 24
 * pixels. Key presses move a cell cursor, scroll the map, drag a selection box, open building
 * menus, place buildings and give orders. paint then draws the map, cursor, selection markers,
 * HUD, menu and minimap from that same shared state. As the game's EntityListener, the class
 * creates, animates, moves and removes sprites on the GameMap, reveals fog around the player's own
 * entities and paints minimap dots. The public world, map, player, musicPlayer and minimap fields
 * are used without null checks, so they must be set before running is turned on or keys arrive.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends Canvas implements GameView, Runnable, EntityListener {
    /**
     * Game state that is asked for entities at a cell, placement checks, building, attacks and the
     * special weapon cooldown.
     */
    public Game world;
    /**
     * Holds the sprite layers, terrain, fog and scroll position. paint draws it while holding its
     * monitor.
     */
    public GameMap map;
    public MusicPlayer musicPlayer;
    /**
     * Graphics used by every drawing helper. The constructor points it at the off-screen image,
     * but paint replaces it with the Graphics it is handed, so drawMenu and drawSelectedInfo only
     * work when called from paint.
     */
    private Graphics g;
    /**
     * paint draws nothing at all until this is true.
     */
    public boolean running = false;
    private Image img;
    /**
     * Their fps values are shown in the top-left corner. paint only reads them.
     */
    FpsCounter updateCounter, paintCounter;
    boolean active = true;
    /**
     * Screen size, read once in the constructor after full-screen mode is switched on.
     */
    private int width, height;
    public int mission = 1;
    /**
     * Pixel position of the cursor on screen, always a multiple of 24. It changes only while the
     * cursor can move without scrolling the map.
     */
    private int viewX = 0, viewY = 0;
    /**
     * Cursor cell in map coordinates. It changes on every cursor move, whether the view or the map
     * moves.
     */
    private int posX = 0, posY = 0;
    /**
     * The single selected entity. paint clears it once its health is 0 or less.
     */
    private MapObject selected;
    /**
     * Group picked with the selection box. paint nulls members that have died.
     */
    private MapObject[] selectedUnits;
    /**
     * Set by paint from selected whenever the selection has getCategory() 1.
     */
    private Building selectedBuilding;
    /**
     * selecting is true while a box is being dragged after KEY_NUM1. targeting is true while a
     * group of two or more units waits for an order.
     */
    private boolean selecting, targeting;
    /**
     * Box corners in map cells. The start is fixed at the cursor when KEY_NUM1 is pressed, and the
     * end moves one cell with each cursor step.
     */
    private int selStartX, selStartY, selEndX, selEndY;
    /**
     * Passed to canPlace and tryBuild when a building is placed from the menu. Other ownership
     * checks use player.getPlayerId().
     */
    public int playerId;
    public static BattleCanvas instance;
    /**
     * Empire whose gold, power, storage cap, recipes and available builds fill the HUD and menus.
     */
    public Empire player;
    /**
     * -1 means no menu is open. Otherwise it holds the getType() of the building whose menu is
     * shown, and while it is set, UP and DOWN move through the menu instead of the cursor.
     */
    private int menuMode = -1;
    /**
     * True after the special weapon is armed from menu 8. paint then draws cursorSprites[1]
     * instead of cursorSprites[0].
     */
    private boolean alternateCursor = false;
    /**
     * menuRow is the highlighted row inside the visible window, and menuIndex is the item it
     * stands for. For a menu longer than menuVisibleRows, UP and DOWN keep menuIndex equal to
     * menuOffset plus menuRow.
     */
    private int menuRow = 0, menuIndex = 0;
    /**
     * While true, paint draws the footprint of building index placingType at the cursor, and FIRE
     * tries to build it there.
     */
    private boolean placingBuilding;
    private int placingType;
    /**
     * Index of the first item shown in the menu window.
     */
    private int menuOffset = 0;
    /**
     * Number of menu items shown at once.
     */
    private int menuVisibleRows = 4;
    /**
     * RGB per team id, used for minimap dots and for the view rectangle drawn on the minimap.
     */
    private int[][] teamColors = {{255,0,0}, {0,255,0}, {0,0,255}};
    /**
     * Maps a unit's getType() to its row in GameAssets.unitSprites. Values 9 and 10 reuse row 6.
     */
    private int[] unitTypeMap = {0,1,2,3,4,5,6,7,8,6,6};
    /**
     * Turns a menu item index into the building index used for availableBuilds, Building.power,
     * Building.costs and secondaryIcons. Only row 0 exists and only menu mode 0 reads it.
     */
    private int menuActions[][] = { {0,1,2,7,3,4,5,6,8,9} };
    /**
     * Item count of the open menu. It is set when an own building is selected, and onBuildingStep
     * refreshes it for menus 4 and 5.
     */
    private byte menuItemCount;
    private String repairLabel = "Ремонт";
    /**
     * Indexed by the unit type taken from a recipe entry.
     */
    private String[] unitNames = {  "Ракетный танк",
                                    "MCV",
                                    "Харвестер",
                                    "О.Танк",
                                    "Квад",
                                    "Трайк",
                                    "Тяж.Пехота",
                                    "Девастатор",
                                    "З.Танк",
                                    "Фримены",
                                    "Червь"
                                };
    /**
     * Indexed by menuIndex - 1 in menu 0, so the order follows the menu items and not the building
     * indices in menuActions.
     */
    private String[] buildingNames = {  "Ветряк",
                                        "Завод переработки",
                                        "Аванпост",
                                        "Турель",
                                        "Тяжёлый завод",
                                        "Барраки",
                                        "Р.Турель",
                                        "Дворец",
                                        "Склады"
                                        };
    /**
     * One pixel per map cell. onEntityStep paints dots into it, and drawMinimap shows it and then
     * clears it to black, so the dots are rebuilt every frame.
     */
    public Image minimapImage;
    public Graphics minimapGraphics;
    /**
     * Toggled by KEY_NUM0. While it is set, the cursor is hidden, each press moves 5 cells and
     * FIRE does nothing.
     */
    private boolean minimapMode = false;
    /**
     * Raw code of the key being handled. handleKey reads it and then sets it back to 0.
     */
    private int keyCode;
    /**
     * Gives the memory figures drawn in the debug lines.
     */
    private Runtime vm;
    long startTime;
    int speed = 25;
    /**
     * Small system font. Its height sets the spacing of every HUD text line and icon.
     */
    private Font font;      
    /**
     * Draws the whole frame in layers: the cleared screen, the map, then the placement footprint
     * or cursor, gold and power, the selection box, group markers, the selection HUD, the menu,
     * the minimap and the debug text. Later layers are drawn over earlier ones.
     */
    public final void paint(Graphics g) {
        if (!running) return; 
        this.g = g;
        this.g.setFont(font);
        // Drops a dead selection before any of the drawing below reads it.
        if (selected != null) if (selected.getHealth() <= 0) selected = null;
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setStrokeStyle(Graphics.SOLID);
        // notifyAll wakes any thread blocked in wait() on the map's monitor once the map has been
        // drawn. It must run inside this synchronized block, or it throws
        // IllegalMonitorStateException.
        synchronized (map) {
            map.paint(g);
            map.notifyAll();
        }       
        // The footprint size is in cells times 24, so a 2 by 2 building draws a 48 by 48 rectangle
        // at the cursor. It is green when canPlace accepts the cursor cell and red when it does
        // not.
        if (placingBuilding) {
            byte w = Building.sizes[placingType][0];
            byte h = Building.sizes[placingType][1];
            if (world.canPlace(placingType, posX, posY, playerId, -1, true)) g.setColor(0x00ff00);
            else g.setColor(0xff0000);
            g.fillRect(viewX, viewY, w * 24, h * 24);
        } else {
            g.setColor(0xff0000);
            // The cursor is hidden in minimap mode.
            if (!minimapMode) {
                if (alternateCursor) GameAssets.cursorSprites[1].paintAt(g, viewX, viewY);
                else GameAssets.cursorSprites[0].paintAt(g, viewX, viewY);
            }
        }
        // Gold and power are right-aligned by subtracting each string's width from the screen
        // width. Power sits one line below gold.
        g.setColor(255, 64, 0);    
        g.drawString("" + player.getGold(), width - font.stringWidth("" + player.getGold()), 0, 0);
        g.setColor(0, 0, 128);    
        g.drawString("" + player.getPower(), width - font.stringWidth("" + player.getPower()), font.getHeight() + 1, 0);
        // The corners are sorted into low and high, then turned into screen pixels by subtracting
        // the view position. Start (2,3), end (5,1) and view (1,0) give x0 2, x1 5, y0 1, y1 3,
        // which draws a 72 by 48 rectangle at (24,24).
        if (selecting) {            
            int x0 = selStartX;
            int y0 = selStartY;
            int x1 = selEndX;
            int y1 = selEndY;
            g.setColor(0x00ff00);
            g.setStrokeStyle(Graphics.DOTTED);
            if (selStartX > selEndX) {
                x0 = selEndX;
                x1 = selStartX;
            }
            if (selStartY > selEndY) {
                y0 = selEndY;
                y1 = selStartY;
            }
            g.drawRect(x0 * 24 - map.getViewPosition()[0] * 24, y0 * 24 - map.getViewPosition()[1] * 24, (x1 - x0) * 24, (y1 - y0) * 24);
        }        
        // Marks each living group member and nulls the dead ones. When every slot is null or dead,
        // targeting ends.
        if (targeting) {
            int deads = 0;
            for (int i = 0; i < selectedUnits.length; i++) {              
                if (selectedUnits[i] != null) {           
                    if (selectedUnits[i].getHealth() <= 0) {
                        selectedUnits[i] = null;
                        deads++;
                        continue;
                    }
                    Unit instance = (Unit)selectedUnits[i];
                    float progress = instance.getMoveProgress();
                    // A moving unit is drawn between cells: its pixel position plus progress × 24
                    // along the offset for its getFacing() direction. Progress 0.5 with offset 1
                    // puts it 12 pixels ahead.
                    if (instance.isMoving()) GameAssets.cursorSprites[2].paintAt(g, (int)(instance.getLastX() * 24 + 24.0f * progress * Unit.directions[instance.getFacing()][0]) - map.getViewPosition()[0] * 24, (int)(instance.getLastY() * 24 + 24.0f * progress * Unit.directions[instance.getFacing()][1]) - map.getViewPosition()[1] * 24);
                    else GameAssets.cursorSprites[2].paintAt(g, instance.getPosX() * 24 - map.getViewPosition()[0] * 24, instance.getPosY() * 24 - map.getViewPosition()[1] * 24);
                } else deads++;
            }   
            if (deads == selectedUnits.length) targeting = false;
        }        
        // The selected entity's icon sits at the right edge two text lines down, with its health
        // bar 2 pixels below the 24-pixel icon.
        if (selected != null) {
            ImageSprite sprite = null;
            // getCategory() 1 entities are cast to Building and 0 to Unit, and the icon row
            // follows the same split. The health bar is 32 × health / max, so 30 of 60 gives 16
            // pixels.
            if (selected.getCategory() == 1) sprite = GameAssets.secondaryIcons[selected.getType()];
            if (selected.getCategory() == 0) sprite = GameAssets.primaryIcons[selected.getType()];   
            // Only getCategory() 0 and 1 set a sprite here.
            sprite.paintAt(g, width - 32, font.getHeight() << 1);
            g.setColor(0x00ff00);
            g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 2, (int)((float)selected.getHealth() / selected.getMaxHealth() * 32.0f), 3);
            if (selected.getCategory() == 0) {
                Unit instance = (Unit)selected;
                g.setColor(255, 128, 64);
                // The spice load bar is full at 700, so 350 draws 16 pixels.
                g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 2 + 4, (int)(instance.getSpice() / 700.0f * 32.0f), 3);
                // The marker for a single selected unit is drawn 4 pixels further right and down
                // than the group markers.
                if (instance.isMoving()) {
                    float progress = instance.getMoveProgress();
                    GameAssets.cursorSprites[2].paintAt(g, (int)(instance.getLastX() * 24 + 24.0f * progress * Unit.directions[instance.getFacing()][0]) - map.getViewPosition()[0] * 24 + 4, (int)(instance.getLastY() * 24 + 24.0f * progress * Unit.directions[instance.getFacing()][1]) - map.getViewPosition()[1] * 24 + 4);
                } else GameAssets.cursorSprites[2].paintAt(g, instance.getPosX() * 24 - map.getViewPosition()[0] * 24 + 4, instance.getPosY() * 24 - map.getViewPosition()[1] * 24 + 4);
            }
            if (selected.getCategory() == 1) {
                g.setStrokeStyle(Graphics.DOTTED);
                selectedBuilding = (Building)selected;
                // For an own getType() 8 building, the cooldown bar fills toward 6000, so a
                // cooldown of 3000 draws 16 pixels. setColor(255) is pure blue.
                if (selectedBuilding.getType() == 8) if (selectedBuilding.getTeam() == player.getPlayerId()) {
                    GameAssets.deathHandIcon.paintAt(g, width - 32, (font.getHeight() << 1) + 24 + 3 + 4);
                    g.setColor(255);
                    g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 24 + 3 + 4 + 4, (int)(world.cooldown / 6000.0f * 32.0f), 3);
                }
                // Shows the unit being built and its progress, but only for the player's own
                // building.
                if (selectedBuilding.isProducing()) {
                    if (player.getPlayerId() == selectedBuilding.getTeam()) {
                        GameAssets.primaryIcons[selectedBuilding.getUnitType()].paintAt(g, width - 32, (font.getHeight() << 1) + 24 + 3 + 4);
                        g.setColor(255);
                        // Production progress is shown against Unit.maxHealths for the unit
                        // type.
                        g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 24 + 3 + 4 + 4, (int)((float)selectedBuilding.getProgress() / Unit.maxHealths[selectedBuilding.getUnitType()] * 32.0f), 3);
                    }
                }

                // For own getType() 2 and 9 buildings, gold is drawn against the storage cap, so
                // 500 of 1000 fills 16 pixels.
                if (selectedBuilding.getType() == 2) if (selectedBuilding.getTeam() == player.getPlayerId()) {
                    g.setColor(255, 128, 64);
                    g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 2 + 4, (int)((float)player.getGold() / player.getStorageCap() * 32.0f), 3);
                }
                if (selectedBuilding.getType() == 9) if (selectedBuilding.getTeam() == player.getPlayerId()) {
                    g.setColor(255, 128, 64);
                    g.fillRect(width - 32, (font.getHeight() << 1) + 24 + 2 + 4, (int)((float)player.getGold() / player.getStorageCap() * 32.0f), 3);
                }
                g.setColor(0x00ff00);
                // Outlines the building's whole footprint in cells times 24.
                g.drawRect(selected.getPosX() * 24 - map.getViewPosition()[0] * 24, selected.getPosY() * 24 - map.getViewPosition()[1] * 24, selected.getSizeX() * 24, selected.getSizeY() * 24);
            }
            g.setColor(0xff0000);
        }
        // Both helpers draw through the field g that this method has just set.
        drawMenu();
        drawMinimap();
        g.setColor(0xff0000);
        // Debug lines: the update rate, the paint rate, freeMemory divided by totalMemory as a
        // percentage, and the cursor cell.
        g.drawString("КОС: " + updateCounter.fps, 0, 0, 0);
        g.drawString("ФПС: " + paintCounter.fps, 0, font.getHeight(), 0);        
        g.drawString("Used: " + ((int)((float)vm.freeMemory()/vm.totalMemory() * 100.0f)) + "%", 0, (font.getHeight() << 1) + 1, 0);
        g.drawString("" + posX, 0, font.getHeight() * 3 + 1, 0);
        g.drawString("" + posY, 0, (font.getHeight() << 2) + 1, 0);
    }
    /**
     * Overlay value written over a destroyed building's area by onEntityDied.
     */
    private byte tileFlag = 1;
    /**
     * One four-frame sequence for each getFacing() value from 0 to 7, for units that animate while
     * moving. onEntityStep picks the frame as progress times 3, so progress 0.5 shows index 1.
     */
    private byte[][] frameSequences = {
        {7,6,5,4},
        {0,1,2,3},
        {0,1,2,3},
        {0,1,2,3},
        {12,13,14,15},
        {8,9,10,11},
        {8,9,10,11},
        {8,9,10,11}
    };
    /**
     * Single frame used for prebuild building sprites.
     */
    private byte[] idleFrames = {0};
    /**
     * Used for getType() values whose passableFlags is 0 and which cannot collect spice.
     */
    private byte[] pairFrames = {0, 1};
    /**
     * Sequence for the getType() 3 and 6 buildings.
     */
    private byte[] turretFrames = {0, 1, 2, 3, 4, 5, 6, 7};
    private byte[] harvesterFrames = {0, 1, 2, 3};
    /**
     * Used by the getType() 10 unit.
     */
    private byte[] wormFrames = {4, 0, 1, 2, 3, 4};
    /**
     * Death explosion sequence for units and for each cell of a building.
     */
    private byte[] dieFrames = {0,1,2,3,4};
    /**
     * Each of four flag frames appears four times in a row in the sequence.
     */
    private byte[] flagFrames = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
    /**
     * For each getFacing() value, the pair holds a frame index and a value for setFlags. Row 4
     * also serves the getType() 2 unit standing on its drop point.
     */
    private byte[][] spriteOffsets = {
        {0,0},
        {1,0},
        {0,5},
        {1,5},
        {0,3},
        {1,3},
        {0,4},
        {1,6}
    };

    /**
     * Handles one key in two passes. First the game action moves the cursor or menu, or acts on
     * FIRE. Then the raw code handles the #, 0 and 1 keys. A digit key can match both passes if
     * the device maps it to a game action.
     */
    private void handleKey() {
        if (keyCode == 0) return;
        int keyAction = getGameAction(keyCode);    
        // Cells moved per press: 1 normally and 5 in minimap mode.
        int spacing = 1;
        if (minimapMode) spacing = 5;
        switch (keyAction) {
            case Canvas.UP:
                // With 10 items and 4 rows, DOWN at index 3 raises the offset to 1 and keeps row
                // 3. DOWN at index 9 wraps to the top. UP at index 0 jumps to index 9, offset 6,
                // row 3.
                if (menuMode != -1) {
                    if (menuIndex == menuOffset) menuOffset--;
                    else menuRow--;
                    if (--menuIndex < 0) {
                        menuIndex = menuItemCount - 1;
                        menuOffset = menuItemCount - menuVisibleRows;
                        menuRow = menuVisibleRows - 1;
                        // When the menu fits in the window, the row goes to the last item and the
                        // offset stays at menuItemCount - menuVisibleRows, which is zero or less.
                        // drawMenu ignores the offset for such menus.
                        if (menuItemCount <= menuVisibleRows) {
                            menuRow = menuItemCount - 1;
                            menuIndex = menuItemCount - 1;
                        }
                    }
                    break;
                }
                // Nothing moves if a full step would leave the map, so in minimap mode the cursor
                // at row 3 stays put. When the cursor would go above the screen, the map scrolls
                // by +spacing. If it cannot scroll, the view resets to the top and the cursor
                // snaps to row 0.
                if (posY == 0) break;
                if (posY - spacing < 0) break;
                if (viewY - spacing * 24 < 0) {
                    if (map.canScroll(0, spacing)) map.scroll(0, spacing);
                    else {
                        if (!map.canScroll(0, spacing)) map.resetViewY();
                        posY = 0;
                        viewY = 0;
                        break;
                    }
                } else viewY -= spacing * 24;
                posY -= spacing;
                // The box end moves by one cell. A box can't be active in minimap mode, because
                // KEY_NUM1 is ignored there and KEY_NUM0 clears selecting.
                if (selecting) selEndY--;
                break;
            case Canvas.LEFT:
                // Same rules as UP along x: scroll by +spacing when the cursor would leave the
                // left edge, or reset to column 0.
                if (posX == 0) break;
                if (posX - spacing < 0) break;
                if (viewX - spacing * 24 < 0) {
                    if (map.canScroll(spacing, 0)) map.scroll(spacing, 0);
                    else {
                        map.resetViewX();
                        posX = 0;
                        viewX = 0;
                        break;
                    }
                } else viewX -= spacing * 24;
                posX -= spacing;
                if (selecting) selEndX--;
                break;
            case Canvas.RIGHT:
                if (posX >= map.getMapWidth() - 1) break;
                if (posX + spacing > map.getMapWidth() - 1) break;
                // The map scrolls when the cursor plus two cells would pass the screen edge, which
                // leaves a one-cell margin. With width 240 the cursor moves from 192 to 216, and
                // the next press scrolls. If scrolling fails, the map shifts to its right end and
                // the cursor goes to the last column, at pixel 24 × (visible columns − 2).
                if (viewX + spacing * 48 > width) {
                    if (map.canScroll(-spacing, 0)) map.scroll(-spacing, 0);
                    else {
                        map.scroll(-map.getMapWidth() + map.getVisibleSize()[0], 0);
                        posX = map.getMapWidth() - 1;
                        viewX = 24 * (map.getVisibleSize()[0] - 2);
                        break;
                    }
                } else viewX += spacing * 24;
                posX += spacing;            
                if (selecting) selEndX++;
                break;
            case Canvas.DOWN:
                // Moves down through the menu. Past the last item it wraps to item 0 with the
                // window reset to the top.
                if (menuMode != -1) {
                    if (menuIndex == menuVisibleRows + menuOffset - 1) menuOffset++;
                    else menuRow++;                       
                    if (++menuIndex == menuItemCount) {
                        menuRow = 0;
                        menuIndex = 0;
                        menuOffset = 0;
                    }
                    break;
                }
                // Same rules as RIGHT along y, using the screen height and the map height.
                if (posY >= map.getMapHeight() - 1) break;
                if (posY + spacing > map.getMapHeight() - 1) break;
                if (viewY + spacing * 48 > height) {
                    if (map.canScroll(0, -spacing)) map.scroll(0, -spacing);
                    else {
                        map.scroll(0, -map.getMapHeight() + map.getVisibleSize()[1]);
                        posY = map.getMapHeight() - 1;
                        viewY = 24 * (map.getVisibleSize()[1] - 2);
                        break;
                    }
                } else viewY += spacing * 24;
                posY += spacing;
                if (selecting) selEndY++;
                break;
            case Canvas.FIRE:
                // FIRE is tried in order: firing the armed special weapon, the open menu, building
                // placement, closing the box selection, ordering a group, and finally selecting or
                // commanding a single entity. Each stage that acts ends the press.
                if (minimapMode) break;
                // After the special weapon has been armed from the menu, the next FIRE on a
                // selected getType() 8 building attacks the cursor cell and disarms it.
                if (alternateCursor && selected != null) {
                    if ((selected.getCategory() == 1) && (selected.getType() == 8)) {
                        world.tryAttack(posX, posY, player.getPlayerId());
                        alternateCursor = false;
                        break;
                    }
                }
                if (menuMode != -1) {
                    // Item 0 of every building menu runs startRepair() on the selected building, and
                    // the repair label is drawn for it. That is why recipe lookups below use
                    // menuIndex - 1.
                    if (menuIndex == 0) {
                        ((Building)selected).startRepair();
                        menuMode = -1;
                        break;
                    }
                    switch(menuMode) {
                        case 0:
                            // For a menu index, menuActions gives the building index, so index 4
                            // places building 3. If availableBuilds says no, the menu stays open.
                            if (player.availableBuilds()[menuActions[menuMode][menuIndex]]) {
                                placingType = menuActions[menuMode][menuIndex];
                                placingBuilding = true;
                                menuMode = -1;
                            }
                            break;
                        case 4:
                            ((Building)selected).startProduction(player.getRecipe(4)[menuIndex - 1]);
                            menuMode = -1;
                            break;
                        case 5:
                            ((Building)selected).startProduction(player.getRecipe(5)[menuIndex - 1]);
                            menuMode = -1;
                            break;
                        case 8:
                            // the special weapon is ready once its cooldown reaches 6000
                            if (world.cooldown == 6000) {
                                alternateCursor = true;
                                menuMode = -1;
                            }
                            break;
                    }
                    // In other menu modes, FIRE on any item but 0 changes nothing and leaves the
                    // menu open.
                    break;
                }
                // If canPlace refuses, placement stays active and the press carries on into the
                // selection logic below.
                if (placingBuilding) {
                    if (world.canPlace(placingType, posX, posY, playerId, -1, true)) {
                        world.tryBuild(placingType, posX, posY, playerId, -1, true);
                        placingBuilding = false;
                        break;
                    }
                }                
                // The box covers cells from the smaller to the larger corner but excludes the far
                // row and column, since both loops stop before x1 and y1. From (2,3) to (4,5) it
                // picks the four cells 2..3 by 3..4, and a box with equal corners picks nothing.
                // Only own entities with getCategory() 0 are kept.
                if (selecting) {
                    Vector v = new Vector();
                    int x0 = selStartX;
                    int x1 = selEndX;
                    int y0 = selStartY;
                    int y1 = selEndY;
                    if (selStartX > selEndX) {
                        x0 = selEndX;
                        x1 = selStartX;
                    }
                    if (selStartY > selEndY) {
                        y0 = selEndY;
                        y1 = selStartY;                                
                    }
                    for (; x0 < x1; x0++)
                        for (int j = y0; j < y1; j++) {
                            MapObject t;                                        
                            if ((t = world.getEntity(x0, j)) != null) if (t.getCategory() == 0) if (t.getTeam() == player.getPlayerId()) v.addElement(t);
                        }
                    
                    // The found units are copied into a fixed array. A group of exactly one
                    // becomes the single selection instead of a targeting group.
                    selectedUnits = new MapObject[v.size()];
                    for (int index = 0; index < selectedUnits.length; index++) selectedUnits[index] = (MapObject)v.elementAt(index);                                                        
                    v.removeAllElements();
                    selecting = false;
                    selected = null;
                    targeting = true;   
                    if (selectedUnits.length == 0) {
                        targeting = false;
                        break;
                    }           
                    // Sound 0 plays when units are selected, and sound 1 when an order is given.
                    musicPlayer.startPlayer(0);
                    if (selectedUnits.length == 1) {
                        selected = selectedUnits[0];
                        targeting = false;                        
                    }
                    break;
                }
                // An entity of another team under the cursor, teamless ones included, becomes
                // every member's attack target. Otherwise each member moves to the cursor cell.
                // The group stays selected for further orders.
                if (targeting) {
                    if (selectedUnits.length == 0) {
                        targeting = false;
                        break;                        
                    }
                    for (int index = 0; index < selectedUnits.length; index++) {
                        if (selectedUnits[index] != null) {
                            Unit instance = (Unit)selectedUnits[index];
                            MapObject target;
                            if ((target = world.getEntity(posX, posY)) != null && target.getTeam() != player.getPlayerId()) instance.assignTarget(target);
                            else instance.setTargetTile(posX, posY);
                        }
                    }   
                    musicPlayer.startPlayer(1);     
                    break;
                }
                // With nothing selected, FIRE selects whatever is under the cursor. For an own
                // building, menuItemCount is set from its getType(): 4 and 5 get one item per
                // recipe plus the leading repair item, and 8 gets a second item only for player id
                // 0.
                if (selected == null) {               
                    selected = world.getEntity(posX, posY);
                    if (selected != null) {      
                        if (selected.getCategory() == 0) {
                            if (selected.getTeam() == player.getPlayerId()) {
                                musicPlayer.startPlayer(0);
                            }
                        }
                        if (selected.getCategory() == 1) {
                            if (selected.getTeam() == player.getPlayerId()) {
                                switch (selected.getType()) {
                                    case 0:
                                        menuItemCount = 10;
                                        break;                                        
                                    case 1:
                                        menuItemCount = 1;
                                        break;                                        
                                    case 2:
                                        menuItemCount = 1;
                                        break;                                        
                                    case 3:
                                        menuItemCount = 1;
                                        break;
                                    case 4:
                                        menuItemCount = (byte)(player.getRecipe(4).length + 1);
                                        break;
                                    case 5:
                                        menuItemCount = (byte)(player.getRecipe(5).length + 1);
                                        break;
                                    case 6:
                                        menuItemCount = 1;
                                        break;
                                    case 7:
                                        menuItemCount = 1;
                                        break;
                                    case 8:
                                        if (player.getPlayerId() == 0) menuItemCount = 2;
                                        else menuItemCount = 1;                                        
                                        break;
                                    case 9:
                                        menuItemCount = 1;
                                        break;                                                                                
                                }
                            }                                 
                        }
                    }
                    break;
                } else {
                    // With something already selected, FIRE on another entity of the same team
                    // switches the selection to it, resetting its menu count if it is an own
                    // building. It does not open a menu.
                    if (world.getEntity(posX, posY) != null) {
                        if ((selected.getTeam() == world.getEntity(posX, posY).getTeam()) && (world.getEntity(posX, posY) != selected)) {
                            selected = world.getEntity(posX, posY);
                            if (selected.getCategory() == 1) {
                                if (selected.getTeam() == player.getPlayerId()) {
                                    // Same item counts as when selecting from an empty selection.
                                    switch (selected.getType()) {
                                        case 0:
                                            menuItemCount = 10;
                                            break;                                        
                                        case 1:
                                            menuItemCount = 1;
                                            break;                                        
                                        case 2:
                                            menuItemCount = 1;
                                            break;
                                        case 3:
                                            menuItemCount = 1;
                                            break;
                                        case 4:
                                            menuItemCount = (byte)(player.getRecipe(4).length + 1);
                                            break;
                                        case 5:
                                            menuItemCount = (byte)(player.getRecipe(5).length + 1);
                                            break;
                                        case 6:
                                            menuItemCount = 1;
                                            break;
                                        case 7:
                                            menuItemCount = 1;
                                            break;
                                        case 8:
                                            if (player.getPlayerId() == 0) menuItemCount = 2;
                                            else menuItemCount = 1;                                        
                                            break;
                                        case 9:
                                            menuItemCount = 1;
                                            break;                                    
                                    }
                                }                            
                            }
                            break;
                        }
                    }
                    // Only an own selection takes further action. An enemy selection ignores FIRE
                    // unless the cursor is on another entity of the enemy's own team.
                    if (selected.getTeam() == player.getPlayerId()) {
                        switch (selected.getCategory()) {
                            case 1:
                                // Pressing FIRE again on the selected own building toggles its
                                // menu. A building in phase 0 opens nothing. Switching to a
                                // building with a different getType() opens that menu with the
                                // scroll reset to the top.
                                if (world.getEntity(posX, posY) == selected) {
                                    Building building = (Building)selected;
                                    if (building.getPhase() == 0) break;
                                    if (building.getType() != menuMode) {
                                        menuMode = building.getType();
                                        menuOffset = 0;
                                        menuIndex = 0;
                                        menuRow = 0;
                                        break;
                                    }
                                    menuMode = -1;
                                    break;
                                }
                                // The entity here never belongs to the selection's team, because
                                // that case ended earlier. So the selection moves to a foreign
                                // entity, and the own-building count below does not apply.
                                if (world.getEntity(posX, posY) != null) {
                                    selected = world.getEntity(posX, posY);
                                    if (selected.getCategory() == 1) {
                                        if (selected.getTeam() == player.getPlayerId()) {
                                            switch (selected.getType()) {
                                                case 0:
                                                    menuItemCount = 10;
                                                    break;                                        
                                                case 1:
                                                    menuItemCount = 1;
                                                    break;                                        
                                                case 2:
                                                    menuItemCount = 1;
                                                    break;
                                                case 3:
                                                    menuItemCount = 1;
                                                    break;
                                                case 4:
                                                    menuItemCount = (byte)(player.getRecipe(4).length + 1);
                                                    break;
                                                case 5:
                                                    menuItemCount = (byte)(player.getRecipe(5).length + 1);
                                                    break;
                                                case 6:
                                                    menuItemCount = 1;
                                                    break;
                                                case 7:
                                                    menuItemCount = 1;
                                                    break;
                                                case 8:
                                                    if (player.getPlayerId() == 0) menuItemCount = 2;
                                                    else menuItemCount = 1;                                        
                                                    break;
                                                case 9:
                                                    menuItemCount = 1;
                                                    break;                                    
                                            }
                                        }                            
                                    }
                                    break;
                                }
                                break;
                            case 0:
                                Unit unit;
                                // A Unit with ability 4, when FIRE is pressed on its own cell
                                // and index 0 can be placed there, is turned into that building:
                                // tryBuild places it and the unit's health drops to 0. The method
                                // returns early, so the raw-key switch below does not run for this
                                // press.
                                if ((unit = (Unit)selected).canDo(4)) if (world.canPlace(0, unit.getPosX(), unit.getPosY(), 0, unit.getSerialNumber(), false)) if (posX == unit.getPosX() && posY == unit.getPosY()) {
                                    try {
                                        world.tryBuild(0, unit.getPosX(), unit.getPosY(), player.getPlayerId(), unit.getSerialNumber(), false);
                                        unit.setHealth(0);
                                        selected = null;
                                        return;
                                    } catch (Exception e) {e.printStackTrace();}
                                    return;
                                }
                                
                                // An enemy under the cursor becomes the attack target. Otherwise
                                // the unit moves to the cursor cell.
                                MapObject target;
                                if ((target = world.getEntity(posX, posY)) != null && target.getTeam() != player.getPlayerId()) unit.assignTarget(target);
                                else unit.setTargetTile(posX, posY);
                                musicPlayer.startPlayer(1);
                                break;
                        }
                    }
                }
                break;
        }
        // # closes an open menu. With no menu open, it cancels placement, selection, box, group
        // and the armed weapon. 0 toggles the minimap unless a menu is open. 1 starts a box at the
        // cursor, except in minimap mode.
        switch (keyCode) {
            case Canvas.KEY_POUND:
                if (menuMode != -1) menuMode = -1;
                else {
                    placingBuilding = false;
                    selected = null;
                    selecting = false;
                    targeting = false;
                    selectedUnits = null;
                    alternateCursor = false;
                }
                break;
            case Canvas.KEY_NUM0:
                if (menuMode != -1) break;
                minimapMode = !minimapMode;
                selecting = false;
                break;
            case Canvas.KEY_NUM1:
                if (minimapMode) break;
                selecting = true;
                selEndX = selStartX = posX;
                selEndY = selStartY = posY;
                break;
        }
        // Clearing the code marks the key as handled. The early return in the unit-build branch
        // skips this line.
        keyCode = 0;
    }

    /**
     * Both key presses and auto-repeat go through handleKey, so holding a direction keeps the
     * cursor moving.
     */
    public final void keyPressed(int i) {
        keyCode = i;
        handleKey();
    }

    public final void keyRepeated(int i) {
        keyCode = i;
        handleKey();
    }
    
    /**
     * Full-screen mode is switched on before reading the size, so width and height cover the whole
     * display.
     */
    public BattleCanvas() {        
        byte[] rotatedFrames = {6, 7, 0, 1, 2, 3, 4, 5};
        vm = Runtime.getRuntime();                        
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();             
        font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        updateCounter = new FpsCounter();
        paintCounter = new FpsCounter();
        img = Image.createImage(width, height);
        g = img.getGraphics();
    }
    
    /**
     * Copies the world terrain flags into a column-major byte grid for the map and resets the
     * scroll. Then it replays each of the first entityCount entities through onEntityAdded so they
     * have sprites. Any exception is printed, and loading stops where it failed.
     */
    public final void loadMap() {
        try {
            map.clearSprites();
            TileMap tileMap = world.map;
            byte[][] buf = new byte[tileMap.width][tileMap.height];
            for (int x = 0; x < tileMap.width; x++)
                for (int y = 0; y < tileMap.height; y++)
                    buf[x][y] = tileMap.getFlag(x, y);
            map.setTerrain(buf);
            map.scroll(0, 0);
            System.gc();                                     
            MapObject[] t = world.entities;
            for (int i = 0; i < world.entityCount; i++) onEntityAdded(t[i]);
        } catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * Draws the open building menu centred on screen. It closes the menu instead if the selection
     * is gone or dead. The title goes in a strip above the body, stats in a panel on the right,
     * and up to menuVisibleRows item icons down the left with a highlight box on menuRow.
     */
    private void drawMenu() {
        if (menuMode == -1) return;
        if (selected == null) {
            menuMode = -1;
            return;
        } else {
            if (selected.getHealth() <= 0) {
                menuMode = -1;
                return;
            }
        }
        g.setStrokeStyle(Graphics.SOLID);
        int x = width / 2 - GameAssets.menuIcon.image.getWidth() / 2;
        int y = height / 2 - GameAssets.menuIcon.image.getHeight() / 2;
        int pad = x + GameAssets.menuIcon.image.getWidth() - GameAssets.infoIcon.image.getWidth();
        GameAssets.menuIcon.paintAt(g, x, y - font.getHeight() - 3);
        GameAssets.menuIcon.paintAt(g, x, y);
        GameAssets.infoIcon.paintAt(g, pad, y);
        GameAssets.arrowUpIcon.paintAt(g, x + 3, y + 2);
        GameAssets.arrowDownIcon.paintAt(g, x + 3, y + GameAssets.menuIcon.image.getHeight() - GameAssets.arrowDownIcon.image.getHeight() - 3);
        // For a getType() 0 building, the current colour stays as paint left it, which is red.
        if (selected.getType() != 0) g.setColor(0x00ff00);
        g.drawRect(x + 3, y + 9 + (GameAssets.secondaryIcons[0].image.getHeight() + 1) * menuRow, 33, 25);
        // Item 0 is always the repair icon. The other slots are filled per menu mode.
        ImageSprite[] icons = new ImageSprite[menuItemCount];
        icons[0] = GameAssets.repairIcon;
        GameAssets.energyIcon.paintAt(g, pad + 3, y + 3);
        GameAssets.moneyIcon.paintAt(g, pad + 3, y + 3 + font.getHeight());
        // On item 0, the panel shows the building's own power and cost, and the title shows the
        // repair label.
        if (menuIndex == 0) drawSelectedInfo();
        if (menuIndex == 0) g.drawString(repairLabel, x + 3, y - font.getHeight() + 1, 0);
        switch (menuMode) {
            case 0:
                try {
                    // The colour set here, green if buildable and red if not, is also used for the
                    // name and stat text below.
                    if (player.availableBuilds()[menuActions[menuMode][menuIndex]]) g.setColor(0xff00);
                    else g.setColor(0xff0000);
                    if (menuIndex != 0) {
                        g.drawString(buildingNames[menuIndex - 1], x + 3, y - font.getHeight() + 1, 0);
                        g.drawString("" + Building.power[menuActions[0][menuIndex]], pad + 10, y + 2, 0);
                        g.drawString("" + Building.costs[menuActions[0][menuIndex]], pad + 10, y + 1 + font.getHeight(), 0);
                    }
                    // The loop fills slots 1 to 9 from menuActions, which matches the count of 10
                    // set for this menu.
                    for (int i = 1; i < menuActions[0].length; i++) {
                            icons[i] = GameAssets.secondaryIcons[menuActions[0][i]];
                    }
                } catch (Exception e) {e.printStackTrace();}
                break;
            // Only player id 0 gets the second icon, matching the count of 2 set for that player.
            case 8:
                if (player.getPlayerId() == 0) icons[1] = GameAssets.deathHandIcon;
                break;
            case 4:
                try {
                    // Shows the highlighted unit's name, its max health in the power line and its
                    // build cost in the money line.
                    if (menuIndex != 0) {
                        g.drawString(unitNames[player.getRecipe(menuMode)[menuIndex - 1]], x + 3, y - font.getHeight() + 1, 0);
                        g.drawString("" + Unit.maxHealths[player.getRecipe(menuMode)[menuIndex - 1]], pad + 10, y + 2, 0);
                        g.drawString("" + Unit.buildCosts[player.getRecipe(menuMode)[menuIndex - 1]], pad + 10, y + 1 + font.getHeight(), 0);
                    }
                    for (int i = 1; i < menuItemCount; i++) {
                            icons[i] = GameAssets.primaryIcons[player.getRecipe(menuMode)[i - 1]];
                    }
                } catch (Exception e) {e.printStackTrace();}
                break;
            case 5:
                try {
                    if (menuIndex != 0) {
                        g.drawString(unitNames[player.getRecipe(menuMode)[menuIndex - 1]], x + 3, y - font.getHeight() + 1, 0);
                        g.drawString("" + Unit.maxHealths[player.getRecipe(menuMode)[menuIndex - 1]], pad + 10, y + 2, 0);
                        g.drawString("" + Unit.buildCosts[player.getRecipe(menuMode)[menuIndex - 1]], pad + 10, y + 1 + font.getHeight(), 0);
                    }
                    for (int i = 1; i < menuItemCount; i++) {
                            icons[i] = GameAssets.primaryIcons[player.getRecipe(menuMode)[i - 1]];
                    }
                } catch (Exception e) {e.printStackTrace();}
                break;
            default:
                drawSelectedInfo();
                break;
        }
        try {
            // The window starts at the offset and covers menuVisibleRows items. When it would run
            // past the end, end becomes menuItemCount − 1, so 5 items at offset 2 draw items 2 and
            // 3. A menu that fits shows every item from 0. The first icon drawn sits one icon
            // height plus one above y + 35.
            int end = menuVisibleRows + menuOffset, start = menuOffset, count = 0;
            if (menuVisibleRows >= menuItemCount - menuOffset + 1) end = menuItemCount - 1;            
            if (menuVisibleRows >= menuItemCount) {
                end = menuItemCount;
                start = 0;
            }            
            for (int i = start; i < end; i++){
                icons[i].paintAt(g, x + 4, y + 35 + (count - 1) * (icons[i].image.getHeight() + 1));
                count++;
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Shows the selected building's power and cost in the menu's side panel, using the same layout
     * math as drawMenu.
     */
    private void drawSelectedInfo() {           
        int x = width / 2 - GameAssets.menuIcon.image.getWidth() / 2;
        int y = height / 2 - GameAssets.menuIcon.image.getHeight() / 2;
        int pad = x + GameAssets.menuIcon.image.getWidth() - GameAssets.infoIcon.image.getWidth();            
        GameAssets.energyIcon.paintAt(g, pad + 3, y + 3);
        GameAssets.moneyIcon.paintAt(g, pad + 3, y + 3 + font.getHeight());
        g.drawString( "" + Building.power[selected.getType()], pad + 10, y + 2, 0);
        g.drawString( "" + Building.costs[selected.getType()], pad + 10, y + 1 + font.getHeight(), 0);
    }
    
    /**
     * When the minimap is off, the image is only cleared, so dots painted by onEntityStep do not
     * pile up. When it is on, the map-sized image is centred (a 64-cell map on a 240-pixel screen
     * lands at x 88). The view rectangle is drawn at the scroll position, in the player's team
     * colour, with a size of the visible cells minus 2. The image is then cleared for the next
     * frame.
     */
    private void drawMinimap() {
        if (!minimapMode) {
            minimapGraphics.setColor(0);
            minimapGraphics.fillRect(0, 0, minimapImage.getWidth(), minimapImage.getHeight());
            return;            
        }
        int xPos = width / 2 - map.getMapWidth() / 2;
        int yPos = height / 2 - map.getMapHeight() / 2;
        g.drawImage(minimapImage, xPos, yPos, 0);
        g.setColor(teamColors[player.getPlayerId()][0], teamColors[player.getPlayerId()][1], teamColors[player.getPlayerId()][2]);
        g.drawRect(xPos + map.getViewPosition()[0], yPos + map.getViewPosition()[1], map.getVisibleSize()[0] - 2, map.getVisibleSize()[1] - 2);
        minimapGraphics.setColor(0);
        minimapGraphics.fillRect(0, 0, minimapImage.getWidth(), minimapImage.getHeight());        
    }  
    
    /**
     * Updates the sprite of one entity for the current step. Projectiles follow their stored path,
     * units get a frame, fog reveal and a centred pixel position, and buildings get a position and
     * a frame from getFacing(). Any exception is printed and the step is skipped.
     */
    public final void onEntityStep(MapObject e, int spriteIndex) {
        try {
            AnimatedSprite sprite = map.getSprite(spriteIndex);
            if (e.getCategory() != 2) {
                // Minimap dots are drawn only while the player has a building counted under 7,
                // power above zero, and the entity's cell is revealed. An entity of no house, the
                // worm, gets no dot.
                if (e.getTeam() != -1) if (player.getBuildingCount(7) != 0) if (player.getPower() > 0) if (map.revealed[e.getPosX()][e.getPosY()] == 1) {
                    minimapGraphics.setColor(teamColors[e.getTeam()][0], teamColors[e.getTeam()][1], teamColors[e.getTeam()][2]);
                    minimapGraphics.fillRect(e.getPosX(), e.getPosY(), e.getSizeX(), e.getSizeY());
                }
            }
            if (e.getCategory() == 2) {
                try {       
                    Projectile instance = (Projectile)e;
                    // The timer times 24 picks a point on the path stored in onEntityAdded, so
                    // timer 0.5 reads point 12. An index outside the path leaves the sprite where
                    // it was.
                    BresenhamLine line = map.getPath(e.getSerialNumber());
                    int step = (int)(instance.getTimer() * 24.0f);
                    final short[] point = step >= 0 && step < line.points.length ? line.points[step] : null;
                    if (point != null) sprite.setPosition(point[0], point[1]);
                    return;
                } catch (Exception ex) {ex.printStackTrace();}
                return;
            }
            if (e.getCategory() == 0) {
                Unit instance = (Unit)e;
                // Types with passableFlags 0 or -1 show one fixed frame per direction. The others play
                // the direction's four-frame sequence at progress × 3.
                if (Unit.passableFlags[instance.getType()] == 0 || Unit.passableFlags[instance.getType()] == -1) {               
                    // While collecting spice, the frame is the direction's frame plus 2.
                    if (instance.getState() == Unit.COLLECT_SPICE) {
                        sprite.setFrameIndex((byte)(spriteOffsets[e.getFacing()][0] + 2));
                        sprite.setFlags(spriteOffsets[e.getFacing()][1]);
                    } else {
                        // getType() 10 picks its frame from its action progress × 5, truncated.
                        if (e.getType() == 10) sprite.setFrameIndex((byte)(instance.getActionProgress() * 5.0f));
                        else {
                            // A getType() 2 unit in STOP_MOVE standing on its drop point uses a
                            // fixed frame, shifted 3 pixels left and 4 up from centre.
                            if (e.getType() == 2) if (instance.getState() == Unit.STOP_MOVE) if (instance.getPosX() == instance.getDropX()) if (instance.getPosY() == instance.getDropY()) {
                                sprite.setFrameIndex(spriteOffsets[4][0]);
                                sprite.setFlags(spriteOffsets[4][1]);
                                sprite.setPosition(instance.getPosX() * 24 - 3 + 12 - sprite.getFrameWidth() / 2, instance.getPosY() * 24 - 4 + 12 - sprite.getFrameHeight() / 2);
                                return;
                            }                                                
                            sprite.setFrameIndex(spriteOffsets[e.getFacing()][0]);
                            sprite.setFlags(spriteOffsets[e.getFacing()][1]);
                        }
                    }              
                } else {
                    sprite.setFrameSequence(frameSequences[e.getFacing()]);             
                    sprite.setFrameIndex((byte)(instance.getMoveProgress() * 3.0f));
                }
                // Fog is revealed only for the player's own units, over a box of attackRanges for
                // the unit type, clamped to the map.
                if (e.getTeam() == player.getPlayerId()) {
                    int[] area = world.map.getClampedRegion(e.getPosX(), e.getPosY(), 1, 1, Unit.attackRanges[e.getType()]);
                    for (int x = area[0]; x <= area[2]; x++) for (int y = area[1]; y <= area[3]; y++) map.revealArea(x, y);
                } 

                final float progress = instance.getMoveProgress();
                // Units are centred in their cell. A 32-pixel frame at cell (3,2) stands still at
                // x 72 + 12 − 16 = 68. While moving, the same centring is applied to the
                // interpolated position.
                if (instance.isMoving()) sprite.setPosition((int)(instance.getLastX() * 24 + (24.0f * progress * Unit.directions[instance.getFacing()][0] + 12.0f) - sprite.getFrameWidth() / 2), (int)(instance.getLastY() * 24 + (24.0f * progress * Unit.directions[instance.getFacing()][1] + 12.0f) - sprite.getFrameHeight() / 2));
                else sprite.setPosition(instance.getPosX() * 24 + 12 - sprite.getFrameWidth() / 2, instance.getPosY() * 24 + 12 - sprite.getFrameHeight() / 2);
                return;
            }
            // Building frames follow getFacing().
            if (e.getCategory() == 1) {
                sprite.setPosition(e.getPosX() * 24, e.getPosY() * 24);
                sprite.setFrameIndex((byte)e.getFacing());
                return;
            }            
        } catch (Exception e1) {e1.printStackTrace();}
    }
    
    /**
     * Creates and registers the sprite for a new entity. Buildings start with a prebuild sheet
     * chosen by footprint, units get their team's sheet in square frames, and projectiles get a
     * Bresenham path stored under their serial number.
     */
    public final void onEntityAdded(MapObject e) {
        try {
            AnimatedSprite sprite = null;
            if (e.getCategory() == 1) {
                int index = -1;
                // Footprints 1×1, 2×2, 3×2 and 3×3 map to prebuild sheets 0 to 3. Frames are the
                // footprint times 24.
                if (Building.sizes[e.getType()][0] == 1) if (Building.sizes[e.getType()][1] == 1) index = 0;                                    
                if (Building.sizes[e.getType()][0] == 2) if (Building.sizes[e.getType()][1] == 2) index = 1;
                if (Building.sizes[e.getType()][0] == 3) if (Building.sizes[e.getType()][1] == 2) index = 2;
                if (Building.sizes[e.getType()][0] == 3) if (Building.sizes[e.getType()][1] == 3) index = 3;
                sprite = new AnimatedSprite(GameAssets.prebuildSprites[index], Building.sizes[e.getType()][0] * 24, Building.sizes[e.getType()][1] * 24);
                sprite.setFrameSequence(idleFrames);
                sprite.setPosition(e.getPosX() * 24, e.getPosY() * 24);
                if (e.getTeam() == player.getPlayerId()) {
                    // An own building reveals fog 2 cells around its footprint at once.
                    int[] area = world.map.getClampedRegion(e.getPosX(), e.getPosY(), e.getSizeX(), e.getSizeY(), 2);
                    for (int x = area[0]; x <= area[2]; x++) for (int y = area[1]; y <= area[3]; y++) map.revealArea(x, y);
                }
            }
            if (e.getCategory() == 0) {                 
                if (e.getType() == 10) {
                    sprite = new AnimatedSprite(GameAssets.unitSprites[10][0], 24, 24);
                    sprite.setFrameSequence(wormFrames);
                } else {
                    // Frames are square, with the sheet's width as their side. unitTypeMap lets
                    // types 9 and 10 share row 6, although type 10 is handled above.
                    final int width = GameAssets.unitSprites[unitTypeMap[e.getType()]][e.getTeam()].image.getWidth();
                    Unit unit = (Unit)e;
                    if ((Unit.passableFlags[unit.getType()] == 0)) {
                        if (unit.canDo(Unit.COLLECT_SPICE)) {
                            sprite = new AnimatedSprite(GameAssets.unitSprites[unitTypeMap[e.getType()]][e.getTeam()], width, width);
                            sprite.setFrameSequence(harvesterFrames);
                        } else {
                            sprite = new AnimatedSprite(GameAssets.unitSprites[unitTypeMap[e.getType()]][e.getTeam()], width, width);
                            sprite.setFrameSequence(pairFrames);
                        }
                        sprite.setPosition(e.getPosX() * 24, e.getPosY() * 24);
                    } else {
                        sprite = new AnimatedSprite(GameAssets.unitSprites[unitTypeMap[e.getType()]][e.getTeam()], width, width);
                        sprite.setFrameSequence(frameSequences[e.getFacing()]);
                        sprite.setFrameIndex((byte)(unit.getMoveProgress() * 3.0f));
                    }
                }
            }
            if (e.getCategory() == 2) {
                Projectile instance = (Projectile)e;
                BresenhamLine line = new BresenhamLine(instance.getStartX(), instance.getStartY(), instance.getTargetX(), instance.getTargetY());
                map.addPath(line, instance.getSerialNumber());
                // A square shell image is one frame. A taller one is cut into square frames and
                // picks its frame and flags by getFacing().
                if (GameAssets.shellSprites[instance.getType()].image.getWidth() == GameAssets.shellSprites[instance.getType()].image.getHeight()) {
                    sprite = new AnimatedSprite(GameAssets.shellSprites[instance.getType()]);
                    sprite.setFrameIndex((byte)0);
                } else {
                    sprite = new AnimatedSprite(GameAssets.shellSprites[instance.getType()], GameAssets.shellSprites[instance.getType()].image.getWidth(), GameAssets.shellSprites[instance.getType()].image.getWidth());
                    sprite.setFrameIndex(spriteOffsets[e.getFacing()][0]);
                    sprite.setFlags(spriteOffsets[e.getFacing()][1]);
                }
            }
            // The sprite goes into the layer given by getCategory().
            map.addSprite(sprite, e.getCategory());
        } catch (Exception e1) {e1.printStackTrace();}
    }
    
    /**
     * Adds death effects and removes the entity's sprite. A projectile gets an explosion at its
     * target, clears that cell's overlay unless it is getType() 1, and drops its path. A unit gets
     * a death explosion. A building gets one explosion per footprint cell and an overlay over its
     * area.
     */
    public final void onEntityDied(MapObject e, int spriteIndex) {
        try {
            if (e.getCategory() == 2) {
                // getType() 5 projectiles leave no explosion, but their path is still removed.
                if (e.getType() != 5) {
                    Projectile instance = (Projectile)e;
                    AnimatedSprite sprite = new AnimatedSprite(GameAssets.explosionSprites[instance.getExplosionKind()], GameAssets.explosionSprites[instance.getExplosionKind()].image.getWidth(), GameAssets.explosionSprites[instance.getExplosionKind()].image.getWidth());
                    // The frame count is the sheet height divided by its width, so a 24 by 120
                    // sheet plays frames 0 to 4.
                    byte[] seq = new byte[GameAssets.explosionSprites[instance.getExplosionKind()].image.getHeight() / GameAssets.explosionSprites[instance.getExplosionKind()].image.getWidth()];
                    for (byte i = 0; i < seq.length; i++) seq[i] = i;
                    sprite.setPosition(instance.getTargetX() * 24, instance.getTargetY() * 24);
                    sprite.setFrameSequence(seq);
                    map.addEffect(sprite);
                    if (instance.getType() != 1) map.setOverlay(instance.getTargetX(), instance.getTargetY(), (byte)0);
                }
                map.removePath(e.getSerialNumber());
            }
            if (e.getCategory() == 0) {
                AnimatedSprite sprite = new AnimatedSprite(GameAssets.explosionSprites[0], GameAssets.explosionSprites[0].image.getWidth(), GameAssets.explosionSprites[0].image.getWidth());
                sprite.setFrameSequence(dieFrames);
                sprite.setPosition(e.getPosX() * 24, e.getPosY() * 24);
                map.addEffect(sprite);
            }
            if (e.getCategory() == 1) {
                try {
                    AnimatedSprite[] sprites = new AnimatedSprite[e.getSizeX() * e.getSizeY()];
                    int index = 0;
                    for (int y = 0; y < e.getSizeY(); y++)
                        for (int x = 0; x < e.getSizeX(); x++) {
                            sprites[index] = new AnimatedSprite(GameAssets.explosionSprites[0], GameAssets.explosionSprites[0].image.getHeight() / 5, GameAssets.explosionSprites[0].image.getWidth());
                            sprites[index].setFrameSequence(dieFrames);
                            sprites[index].setPosition((e.getPosX() + x) * 24, (e.getPosY() + y) * 24);
                            map.addEffect(sprites[index]);
                            index++;
                        }
                    // Building.areas[type][0] bounds the offset added to x and [1] the offset
                    // added to y, and every covered cell gets tileFlag.
                    for (int y = 0; y < Building.areas[e.getType()][0]; y++) for (int x = 0; x < Building.areas[e.getType()][1]; x++) map.setOverlay(e.getPosX() + y, e.getPosY() + x, tileFlag);
                } catch (Exception ex) {ex.printStackTrace();}                
            }
            // Runs for every category as long as nothing above threw.
            map.removeSprite(spriteIndex, e.getSerialNumber(), e.getCategory());
        } catch (Exception e1) {e1.printStackTrace();}
    }
    
    /**
     * Passes one terrain cell change straight through to the map.
     */
    public final void setMapTile(int x, int y, byte data) {
        map.setTerrainCell(x, y, data);
    }
    
    /**
     * Updates an existing building sprite on each building step. It refreshes an open production
     * menu's count so recipe changes show, switches to the base sheet, and reveals fog for own
     * buildings.
     */
    public final void onBuildingStep(Building e, int spriteIndex) {
        if (e.getTeam() == player.getPlayerId()) {            
            if (menuMode == 5 || menuMode == 4) menuItemCount = (byte)(player.getRecipe(menuMode).length + 1);
        }
        AnimatedSprite sprite = map.getSprite(spriteIndex);
        // Types 3 and 6 cycle through the turret frames. Every other type creates a flag sprite on
        // each call, 14 pixels up from its bottom-left corner, and hands it to addAttachedEffect
        // under the building's serial.
        if (e.getType() == 6 || e.getType() == 3) {
            sprite.setSheet(GameAssets.baseSprites[e.getType()]);
            sprite.setFrameSequence(turretFrames);
        } else {
            sprite.setSheet(GameAssets.baseSprites[e.getType()]);
            AnimatedSprite flag = new AnimatedSprite(GameAssets.flagSprites[e.getTeam()], 14, 14);
            flag.setFrameSequence(flagFrames);
            flag.setPosition(e.getPosX() * 24, e.getPosY() * 24 + e.getSizeY() * 24 - 14);
            map.addAttachedEffect(flag, e.getSerialNumber());
        }
        if (e.getTeam() == player.getPlayerId()) {
            // The reveal radius is 12 for type 7, 8 for type 6, 5 for type 3 and 2 for any other
            // type, measured around the footprint and clamped to the map.
            int radius = 2;
            if (e.getType() == 7) radius = 12;
            if (e.getType() == 6) radius = 8;
            if (e.getType() == 3) radius = 5;
            int[] area = world.map.getClampedRegion(e.getPosX(), e.getPosY(), e.getSizeX(), e.getSizeY(), radius);
            for (int x = area[0]; x <= area[2]; x++) for (int y = area[1]; y <= area[3]; y++) map.revealArea(x, y);
        }
    }   
    
    /**
     * Starts separate update and repaint threads, each given this canvas, and returns at once. The
     * repaint thread is started first.
     */
    public final void run() {
        Thread updateThread = new UpdateThread(this);
        Thread repaintThread = new RepaintThread(this);
        // Updates are favoured over repaints.
        updateThread.setPriority(Thread.MAX_PRIORITY);
        repaintThread.setPriority(Thread.MIN_PRIORITY);
        repaintThread.start();
        updateThread.start();
    }    
}
