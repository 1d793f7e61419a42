/*
 * Turns speech recognition results into HVEvent posts on the default EventBus. The constructor
 * creates one recognizer and attaches the listener to it. startListener starts a session on that
 * same recognizer, and only its final results are acted on.
 */
package com.selnedex.gradienter.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.selnedex.gradienter.HVEvent
import org.greenrobot.eventbus.EventBus

/** Voice commands: a result holding 水平 posts HVEvent(true), one holding 垂直 HVEvent(false). */
class ListenerUtil(context: Context) {
    private val recognizer = SpeechRecognizer.createSpeechRecognizer(context)

    init {
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle) {
                // Candidates are joined, so a keyword in any of them matches; a missing results
                // list posts nothing.
                val text = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.joinToString() ?: return
                // Horizontal is checked first, so text holding both words posts only
                // HVEvent(true).
                if (text.contains("水平")) {
                    EventBus.getDefault().post(HVEvent(true))
                } else if (text.contains("垂直")) {
                    EventBus.getDefault().post(HVEvent(false))
                }
            }

            override fun onReadyForSpeech(params: Bundle) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray) {}
            override fun onEndOfSpeech() {}
            // Errors are ignored, so a failed session posts nothing.
            override fun onError(error: Int) {}
            override fun onPartialResults(partialResults: Bundle) {}
            override fun onEvent(eventType: Int, params: Bundle) {}
        })
    }

    fun startListener() {
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }
}
