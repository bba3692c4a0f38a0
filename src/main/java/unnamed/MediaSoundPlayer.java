/*
 * Sound backend on the Mobile Media API: it builds a Player from an in-memory clip, prepares,
 * starts and tears it down, and applies volume and vibration. The base SoundSystem holds the
 * shared state used here: the current sound id (-1 when none), the player, loop count, volume and
 * the WAV support flag. This class overrides the protected hooks createPlayer, startPlayback,
 * release and isPlaying, while prepare realizes and prefetches the player that startPlayback later
 * rewinds and starts.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MediaSoundPlayer extends SoundSystem {

    /**
     * Sets wavSupported when the device lists audio/x-wav among content types for any protocol
     * (null argument); otherwise the flag keeps its base value.
     */
    MediaSoundPlayer() {
        String[] contentTypes = Manager.getSupportedContentTypes((String)null);

        for(int i = 0; i < contentTypes.length; ++i) {
            if (contentTypes[i].equals("audio/x-wav")) {
                super.wavSupported = true;
                return;
            }
        }

    }

    /**
     * Applies the stored base volume to the active player at once; with no current sound only the
     * stored value changes.
     */
    public final void setVolume(int percent) {
        super.setVolume(percent);
        if (super.currentSound != -1) {
            Player player;
            if ((player = (Player)this.getPlayer()) != null) {
                ((VolumeControl)player.getControl("VolumeControl")).setLevel(super.volume);
            }
        }
    }

    /**
     * Picks the MIME type from the clip's first byte, matching the standard AMR ('#'), MIDI ('M')
     * and RIFF WAV ('R') headers; WAV uses audio/x-wav when listed, else audio/wav. Unknown
     * headers and failed player creation return null.
     */
    protected final Object createPlayer(byte[] data) {
        String contentType = null;

        // The first byte of the data tells the format.
        switch (data[0]) {
            case 35:
                contentType = "audio/amr";
                break;
            case 77:
                contentType = "audio/midi";
                break;
            case 82:
                if (super.wavSupported) {
                    contentType = "audio/x-wav";
                    break;
                }

                contentType = "audio/wav";
                break;
            default:
                break;
        }

        if (contentType == null) {
            return null;
        } else {
            Player player = null;

            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                player = Manager.createPlayer(stream, contentType);
                stream.close();
            } catch (Exception e) {
            }

            return player;
        }
    }

    /**
     * Realize and prefetch failures are ignored, and a failed prefetch still leaves the player
     * realized for a later start attempt.
     */
    public final void prepare(int id) {
        super.prepare(id);
        Player player = null;

        try {
            (player = (Player)this.getPlayer()).realize();

            try {
                player.prefetch();
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each step has its own try, so a failed rewind or missing volume control does not block
     * start; currentSound is set only when start succeeds.
     */
    protected final void startPlayback(int id) {
        Player player;
        if ((player = (Player)this.getPlayer()) != null) {
            try {
                player.setLoopCount(super.loopCount);
                player.setMediaTime(0L);
            } catch (Exception e) {
            }

            try {
                ((VolumeControl)player.getControl("VolumeControl")).setLevel(this.getVolumePercent());
            } catch (Exception e) {
            }

            try {
                player.start();
                super.currentSound = id;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stopping moves a started player to PREFETCHED, so the next check deallocates it before
     * close. Any exception returns early and leaves currentSound unchanged.
     */
    protected final void release() {
        if (super.currentSound != -1) {
            Player player;
            if ((player = (Player)this.getPlayer()) != null) {
                try {
                    if (player.getState() == Player.STARTED) {
                        player.stop();
                    }

                    if (player.getState() == Player.PREFETCHED) {
                        player.deallocate();
                    }

                    player.close();
                    super.player = null;
                } catch (Exception e) {
                    return;
                }

                super.currentSound = -1;
            }
        }
    }

    /**
     * Vibrates for the given milliseconds through the MIDlet's Display.
     */
    public final void vibrate(int duration) {
        Display display = Display.getDisplay(Storage.midlet);
        display.vibrate(duration);
    }

    /**
     * False with no current sound; otherwise true only while the player is STARTED.
     */
    protected final boolean isPlaying() {
        return super.currentSound == -1 ? false : ((Player)this.getPlayer()).getState() == Player.STARTED;
    }
}
