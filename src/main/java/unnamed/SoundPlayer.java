/*
 * Holds one background MIDI player at a time, and also builds one-off WAV players. playMidi
 * replaces the current MIDI with a player that has been realized and prefetched. loopMidi or
 * playMidiOnce then start it only while it is still prefetched. A volume of 0 or less closes the
 * player instead, so starting again needs another playMidi. Media errors are swallowed, which
 * leaves the player null or unstarted.
 */
package unnamed;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {

    Player player = null;

    public boolean loaded = false;

    /**
     * Volume step; applyVolume multiplies it by 25, so a step of 4 gives level 100, the top of the
     * VolumeControl range.
     */
    public int volume;

    public VolumeControl volumeControl = null;

    public void playMidi(String path) {
        closeMidi();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            if (player != null && player.getState() != Player.CLOSED) {
                player.realize();
                player.prefetch();
            }
            applyVolume();
        } catch (Exception ex) {
        }
    }

    public void applyVolume() {
        if (player != null) {
            volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
            volumeControl.setLevel(volume * 25);
        }
    }

    public void loopMidi() {
        if (volume <= 0) {
            closeMidi();
        } else {
            try {
                if (player != null && player.getState() == Player.PREFETCHED) {
                    player.setLoopCount(-1);
                    player.start();
                }
            } catch (Exception ex) {
            }
        }
    }

    public void playMidiOnce() {
        if (volume <= 0) {
            closeMidi();
        } else {
            try {
                if (player != null && player.getState() == Player.PREFETCHED) {
                    player.setLoopCount(1);
                    player.start();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns a separate prefetched player that this class does not keep, so the caller starts and
     * closes it. On failure it returns null and clears loaded.
     */
    public Player loadWav(String path) {
        try {
            Player wavPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/x-wav");
            if (wavPlayer != null && wavPlayer.getState() != Player.CLOSED) {
                wavPlayer.realize();
                wavPlayer.prefetch();
            }
            return wavPlayer;
        } catch (Exception ex) {
            loaded = false;
            return null;
        }
    }

    public void stopMidi() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Setting player to null makes every state check elsewhere treat the MIDI as absent until
     * playMidi runs again.
     */
    public void closeMidi() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

}
