/*
 * Changes the volume around a two-part text-to-speech sequence on the owner's service. When
 * "tts_text1_id" starts, the sound stream volume is set to the holder's text value. When
 * "tts_text2_id" is done, the saved volume is restored and the engine is shut down and cleared.
 * Both error callbacks log the failure and then go through onDone, so a failing second utterance
 * still restores the volume and releases the engine.
 */
package com.cyratia.service;

import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Iterator;

class TtsProgressListener extends UtteranceProgressListener {
    TtsProgressListener(TtsHolder holder) {
        owner = holder;
    }

    @Override
    public void onStart(String utteranceId) {
        if (utteranceId.equals("tts_text1_id")) {
            // Flags 0 change the volume without showing the system volume panel.
            owner.service.audioManager.setStreamVolume(owner.service.soundStream, owner.text, 0);
        }

    }

    @Override
    public void onDone(String utteranceId) {
        if (utteranceId.equals("tts_text2_id")) {
            owner.service.audioManager.setStreamVolume(owner.service.soundStream, owner.service
                    .savedVolume, 0);
            // Setting tts to null after shutdown leaves the service with no engine until another
            // one is created.
            owner.service.tts.shutdown();
            owner.service.tts = null;
        }
    }

    @Override
    public void onError(String id, int errorCode) {

        owner.service.logDebug("");
        owner.service.logDebug("TEXTOSPEECH ERROR: id = " + id + " code = " + errorCode);
        owner.service.logWithTime("Available Voices");
        // Voices come from the service's current engine and help tell whether the failure came
        // from a missing voice.
        Iterator voices = owner.service.tts.getVoices().iterator();
        while (voices.hasNext()) {
            Voice v = (Voice) voices.next();
            String name = v.getName();
            owner.service.logDebug(name);
        }
        owner.service.logDebug("");
        // A failed utterance ends the sequence as a finished one does.
        onDone(id);
    }

    @Override
    public void onError(String id) {
        owner.service.logDebug("TEXTOSPEECH ERROR: id = " + id);
        // Only the id is known here, and it goes through onDone like the two-argument form.
        onDone(id);
    }

    final TtsHolder owner;
}
