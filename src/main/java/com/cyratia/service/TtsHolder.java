package com.cyratia.service;

import android.speech.tts.TextToSpeech;

/**
 * One spoken announcement: the service and the volume to speak it at.
 */
abstract class TtsHolder implements TextToSpeech.OnInitListener {
    final DataService service;
    final int text;

    TtsHolder(DataService service, int volume) {
        this.service = service;
        this.text = volume;
    }
}
