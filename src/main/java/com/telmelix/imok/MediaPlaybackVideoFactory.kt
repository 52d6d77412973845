package com.telmelix.imok

import android.content.Context
import android.widget.VideoView
import java.io.File

// Video is played from the temp file through the platform VideoView,
// starting as soon as it is prepared.
internal fun MediaPlaybackVideoFactory(file: File) = { ctx: Context ->
    VideoView(ctx).apply {
        setVideoPath(file.absolutePath)
        // Starting in the prepared listener avoids calling start before the video source is ready.
        setOnPreparedListener { start() }
    }
}
