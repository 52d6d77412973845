/*
 * DisposableEffect cleanup that releases the recorder when the effect is disposed.
 */
package com.telmelix.imok

import androidx.compose.runtime.DisposableEffectResult

internal class VoiceRecorderDispose(private val recorder: AudioRecorderHolder) : DisposableEffectResult {

    override fun dispose() = recorder.release()
}
