package com.telmelix.imok

import android.content.Context

import java.io.File

// Uploads the recorded voice check-in with its duration, the recording cap.
internal suspend fun uploadVoiceCheckIn(context: Context, userName: String, file: File): Boolean =
    MediaUploader.uploadAudio(
        PushApi.userId(context),
        userName,
        file,
        AUDIO_SECONDS,
    )
