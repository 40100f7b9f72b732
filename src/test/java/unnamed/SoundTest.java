/*
 * Checks the sounds by attaching listeners to the MusicPlayer's players and waiting for
 * end-of-media events. First it waits for two music tracks to end, which shows a track starts
 * after the previous one ends. Then it moves the listener to the effect players and checks which
 * effect follows a unit selection and which follows an order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * Job 14: the battle music plays a random track after each one ends; selecting a unit and giving
 * an order play their effects.
 */
public class SoundTest {

    @Test
    public void musicChainsTracksAndOrdersPlayEffects() throws Exception {
        BattleCanvas canvas = Phone.battle(0);
        MusicPlayer music = MusicPlayer.instance;
        assertEquals(3, music.playlist.length);
        // The effect players are private and are read through Phone.get, which is also the case
        // for the other fields read that way below.
        Player[] effects = (Player[])Phone.get(music, "players");
        assertEquals(2, effects.length);
        final Vector ended = new Vector();
        // Only END_OF_MEDIA events are recorded, in the order they arrive.
        PlayerListener recorder = new PlayerListener() {
            public void playerUpdate(Player player, String event, Object data) {
                if (PlayerListener.END_OF_MEDIA.equals(event)) ended.addElement(player);
            }
        };
        for (int i = 0; i < 3; i++) music.playlist[i].addPlayerListener(recorder);
        waitForEnds(ended, 2);
        // The second track to end is a different Player from the first, so the chain did not
        // restart the same track.
        assertNotSame(ended.elementAt(0), ended.elementAt(1));

        ended.removeAllElements();
        // The music listeners are removed first, so that later entries come only from the effect
        // players.
        for (int i = 0; i < 3; i++) music.playlist[i].removePlayerListener(recorder);
        for (int i = 0; i < 2; i++) effects[i].addPlayerListener(recorder);
        // FIRE at 5,7 selects the unit there and plays effect 0. FIRE at 5,9 then orders it and
        // plays effect 1.
        Phone.fireAt(canvas, 5, 7);
        waitForEnds(ended, 1);
        Phone.fireAt(canvas, 5, 9);
        waitForEnds(ended, 2);
        assertEquals(effects[0], ended.elementAt(0));
        assertEquals(effects[1], ended.elementAt(1));
    }

    /**
     * This waits through Phone.waitFor until at least count ends are recorded, then checks that
     * the last awaited entry is present.
     */
    private static void waitForEnds(final Vector ended, final int count) throws Exception {
        Phone.waitFor(count + " players to play to the end", new Phone.Condition() {
            public boolean holds() {
                return ended.size() >= count;
            }
        });
        assertNotNull(ended.elementAt(count - 1));
    }
}
