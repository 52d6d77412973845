package com.telmelix.imok

import android.widget.VideoView

// Stops video playback when the view is released.
internal object MediaPlaybackStop : (VideoView) -> Unit {
    /**
     * Stopping playback here keeps the video from continuing after its view is released.
     */
    override fun invoke(it: VideoView) { it.stopPlayback() }
}
