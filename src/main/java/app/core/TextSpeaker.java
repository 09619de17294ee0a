/*
 * Wraps Android TextToSpeech. init must run before setLanguage or speak, since tts is null until
 * then, and the engine later reports its state through onInit, which sets ready.
 */
package app.core;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class TextSpeaker {
    TextToSpeech tts;
    boolean ready;
    Locale locale;

    public TextSpeaker() {
        ready = false;
    }

    public void shutdown() {
        if (tts!=null) {
            tts.stop();
            tts.shutdown();
            Log.d("PosApp", "TTS destroyed");
        }
    }

    public void init(Context context) {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status == TextToSpeech.SUCCESS) {
                    TextSpeaker.this.ready = true;
                }
                else
                {
                    TextSpeaker.this.ready = false;
                }
            }
        });
    }

    /**
     * The locale is stored even when rejected; only missing data or an unsupported language return
     * false.
     */
    public boolean setLanguage(Locale locale) {
        this.locale = locale;
        int result = tts.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            return false;
        }
        return true;
    }

    /**
     * Pitch and rate are reset to the normal 1 each time, and the text queues behind anything
     * still being spoken.
     */
    public void speak(String text) {
        tts.setPitch(1);
        tts.setSpeechRate(1);
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
