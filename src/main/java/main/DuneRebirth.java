package main;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.BattleCanvas;
import unnamed.Game;
import unnamed.GameAssets;
import unnamed.GameMap;
import unnamed.MapLoader;
import unnamed.MenuCanvas;
import unnamed.MenuListener;
import unnamed.MusicPlayer;
import unnamed.Sound;
import unnamed.TileMap;

public class DuneRebirth extends MIDlet implements MenuListener
{
    /** Current working thread for the canvas*/
    private Thread gameThread;
    /** Display singleton */
    private Display display;
    /** Game screen */
    private BattleCanvas gameScreen;
    /** Menu screen */
    private MenuCanvas menuCanvas;

    /** Starts the MIDlet */
    public void startApp()
    {
        // A second startApp call, on resume, finds the game started and keeps the screen that is
        // shown.
        if (gameThread != null) return;
        if (BattleCanvas.instance == null) BattleCanvas.instance = new BattleCanvas();
        gameScreen = BattleCanvas.instance;
        if (MenuCanvas.instance == null) MenuCanvas.instance = new MenuCanvas();
        menuCanvas = MenuCanvas.instance;
        // The menu reports its choices back to onMenuAction through this listener.
        menuCanvas.listener = this;

        // Create the menu thread
        gameThread = new Thread(menuCanvas, "MAIN THREAD");

        // initialize the world
        Game.getInstance();
        GameMap.getInstance();
        display = Display.getDisplay(this);
        GameAssets.loadPanelIcons();
        display.setCurrent(menuCanvas);
        // start the menu loop
        gameThread.start();
    }

    /** Pauses the MIDlet */
    public void pauseApp()
    {
    }

    /** Unloads the MIDlet */
    public void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    /** Handles application events */
    public final void onMenuAction(int action)
    {
        // Action 0 exits, action 1 starts a game from the scenario screen, and action 2 does
        // nothing.
        switch (action)
        {
            case 0:
                destroyApp(false);
                break;
            case 1:
                //Передать из меню номер игрока в BattleCanvas.playerId
                gameScreen.playerId = menuCanvas.selectedIndex;
                // This ends the menu thread's loop, so only the game thread keeps drawing
                // afterwards.
                menuCanvas.running = false;
                gameScreen.map = GameMap.getInstance();
                gameScreen.world = Game.getInstance();
                if (MusicPlayer.instance == null) MusicPlayer.instance = new MusicPlayer();
                gameScreen.musicPlayer = MusicPlayer.instance;
                // Toggle the music and create the players when it is switched on
                MusicPlayer music = gameScreen.musicPlayer;
                // The music starts disabled, so the battle start switches it on and builds the
                // track players.
                music.disabled = !music.disabled;
                Sound[] tracks = {GameAssets.commandPostMusic, GameAssets.turbulenceMusic, GameAssets.spiceTripMusic};
                if (!music.disabled)
                {
                    // The seed is the track count (3), so the random sequence is the same on every
                    // run.
                    music.random = new Random(tracks.length);
                    music.playlist = new Player[tracks.length];
                    for (int i = 0; i < tracks.length; i++)
                    {
                        try
                        {
                            // A track that fails to load leaves a null slot in players. The error
                            // is printed and the remaining tracks still load.
                            music.playlist[i] = Manager.createPlayer(music.getClass().getResourceAsStream(tracks[i].path), tracks[i].getMimeType());
                            music.playlist[i].realize();
                            music.playlist[i].addPlayerListener(music);
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                        }
                        catch (MediaException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
                gameScreen.musicPlayer.load(new Sound[]{GameAssets.reportingSound, GameAssets.acknowledgeSound});
                gameScreen.world.view = gameScreen;
                // playerId must be a valid index into world.teams.
                gameScreen.player = gameScreen.world.teams[gameScreen.playerId];
                gameScreen.map.setScreenSize(gameScreen.getWidth(), gameScreen.getHeight());
                // The canvas is registered under the empire's own id, which can differ from
                // playerId.
                gameScreen.world.listeners[gameScreen.player.getPlayerId()] = gameScreen;
                gameScreen.map.setTileImages(GameAssets.surfaceImages);
                // Load the scenario of the selected player
                new MapLoader("/data/scenarios/" + gameScreen.playerId + "_" + gameScreen.mission + ".scn", gameScreen.world);
                TileMap map = gameScreen.world.map;
                gameScreen.map.allocateMaps(map.width, map.height);
                gameScreen.loadMap();
                // Off-screen buffer cleared to black
                gameScreen.minimapImage = Image.createImage(gameScreen.map.getMapWidth(), gameScreen.map.getMapHeight());
                gameScreen.minimapGraphics = gameScreen.minimapImage.getGraphics();
                gameScreen.minimapGraphics.setColor(0);
                gameScreen.minimapGraphics.fillRect(0, 0, gameScreen.minimapImage.getWidth(), gameScreen.minimapImage.getHeight());
                gameScreen.musicPlayer.playRandomTrack();
                gameScreen.running = true;
                display.setCurrent(gameScreen);
                // The field now refers to the game thread. The menu thread stops on its own
                // because running was cleared.
                gameThread = new Thread(gameScreen);
                gameThread.start();
                System.gc();
                break;
            case 2:
                break;
        }
    }
}
