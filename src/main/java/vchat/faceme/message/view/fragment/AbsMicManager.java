package vchat.faceme.message.view.fragment;

import android.content.Context;
import android.media.AudioManager;

import com.kevin.core.app.KlCore;

/**
 * The microphone the camera records with.
 */
public abstract class AbsMicManager {

    /** Makes sure the microphone is on before the camera records. */
    static void init() {
        AudioManager audio = (AudioManager) KlCore.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audio.setMicrophoneMute(false);
    }
}
