package com.telmelix.imok

import android.content.Context

import java.io.File

// Uploads the recorded video check-in with its duration, the recording cap.
internal suspend fun uploadVideoCheckIn(context: Context, userName: String, file: File): Boolean =
    MediaUploader.uploadVideo(
        PushApi.userId(context),
        userName,
        file,
        VIDEO_SECONDS,
    )
