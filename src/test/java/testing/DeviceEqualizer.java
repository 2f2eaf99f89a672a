package testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import equalizer.EqualizerManager;
import player.PlayerManager;

/**
 * The device's equalizer, the host's part in tests that hear effects: Robolectric's
 * ShadowEqualizer tells only how many bands there are, so the usual five bands' centres
 * (60 Hz .. 14 kHz) and their -15..+15 dB level range are given here, as a device reports them.
 * Used with {@code @Config(shadows = DeviceEqualizer.class)}.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTRES_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    /**
     * The equalizer the app's effects hold, checked to be on the audio session of the song now
     * playing (Robolectric's list of effects misses those made on SDK 35, so it is read off the
     * app's EqualizerManager).
     */
    public static Equalizer playing() {
        MediaPlayer player = ReflectionHelpers.getField(PlayerManager.getInstance(), "player");
        EqualizerManager effects = EqualizerManager.getInstance();
        assertEquals(player.getAudioSessionId(), (int) ReflectionHelpers.getField(effects, "sessionId"));
        Equalizer equalizer = ReflectionHelpers.getField(effects, "equalizer");
        assertNotNull(equalizer);
        return equalizer;
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int name = key.getInt(0);
        if (name == Equalizer.PARAM_LEVEL_RANGE) {
            return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                    AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
        }
        if (name == Equalizer.PARAM_CENTER_FREQ && key.limit() >= 8) {
            int band = key.getInt(4);
            if (band >= 0 && band < CENTRES_MILLIHERTZ.length) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(CENTRES_MILLIHERTZ[band])));
            }
        }
        return super.getDefaultParameter(parameter);
    }
}
