package com.telmelix.imok

import android.content.Context

import java.io.File

// Uploads the recorded voice check-in with a 30-second duration.
internal suspend fun uploadVoiceCheckIn(context: Context, userName: String, file: File): Boolean =
    MediaUploader.uploadAudio(
        PushApi.userId(context),
        userName,
        file,
        30,
    )
