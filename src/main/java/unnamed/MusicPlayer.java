/*
 * Plays music through the MIDP media API. load creates, realizes and prefetches one Player per
 * Sound and listens to each one. startPlayer starts one of them by index, and playRandomTrack
 * starts a playlist entry other than the one picked last. When a playlist Player reports
 * endOfMedia, playerUpdate chains straight into another random track. disabled starts true, and
 * while it is set load, startPlayer and playRandomTrack return before touching any Player;
 * playlist and random must be set before playRandomTrack runs.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {

    public static MusicPlayer  instance;
    public Player[] playlist;
    /**
     * -1 lets the first pick be any index.
     */
    private int lastIndex = -1;
    private Player[] players;
    public Random random;
    public boolean disabled = true;

    public MusicPlayer() {
    }

    public final void load(Sound[] sounds) {
        if (this.disabled) return;

        this.players = new Player[sounds.length];
        for (int i = 0; i < this.players.length; ++i) {
            try {
                // If createPlayer fails, that slot stays null.
                this.players[i] = Manager.createPlayer(getClass().getResourceAsStream(sounds[i].path), sounds[i].getMimeType());
                this.players[i].realize();
                this.players[i].prefetch();
                this.players[i].addPlayerListener(this);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void startPlayer(int index) {
        if (this.disabled) return;

        try {
            players[index].start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void playRandomTrack() {
        int index;
        // Redraws until the index differs from the last one, so the playlist needs at least two
        // entries.
        do {
            if (this.disabled) return;
            index = this.random.nextInt(playlist.length);
        } while (this.lastIndex == index);
        this.lastIndex = index;
        if (!this.disabled) {
            try {
                playlist[index].deallocate();
                playlist[index].realize();
                playlist[index].start();
                System.out.println("play");
            } catch (MediaException e) {
                e.printStackTrace();
            }
        } else System.out.println("return;");
    }

    public void playerUpdate(Player player, String event, Object eventData) {

        if (event == null) return;

        if (event.equals("endOfMedia")) {
            for (int i = 0; i < playlist.length; ++i) {
                if (player == playlist[i]) {
                    playRandomTrack();
                    break;
                }
            }
        }
    }
}
