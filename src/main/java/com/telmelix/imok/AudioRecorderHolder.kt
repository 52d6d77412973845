package com.telmelix.imok

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.FileOutputStream

/**
 * Holds the platform MediaRecorder of a voice check-in, writing AAC audio to a file in cacheDir.
 * One recording at a time; release() may be called any number of times.
 */
internal class AudioRecorderHolder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var output: FileOutputStream? = null
    private var file: File? = null

    /** Starts recording; false when the microphone or recorder can't be set up. */
    fun start(): Boolean {
        // A second start drops any recording still running and deletes its file, so only one
        // recorder holds the microphone.
        release()
        // nanoTime in the name keeps each attempt's file distinct inside cacheDir.
        val out = File(context.cacheDir, "voice-checkin-${System.nanoTime()}.m4a")
        // From API 31 the recorder is built with the context. Older platforms have only the
        // deprecated no-argument constructor.
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
                else @Suppress("DEPRECATION") MediaRecorder()
        return try {
            // The recorder writes through an open descriptor, so the file exists from the start.
            val stream = FileOutputStream(out)
            // Kept before setup begins, so the catch can close the stream when a later step
            // throws.
            output = stream
            // MediaRecorder needs this order: source, format, encoder, output, prepare, start.
            // Moving a step throws and ends up in the catch.
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(stream.fd)
            r.prepare()
            r.start()
            recorder = r
            file = out
            true
        } catch (_: Exception) {
            // On failure nothing is kept. The recorder is released, the stream closed and the
            // partial file deleted, and recorder and file stay null.
            r.release()
            closeOutput()
            out.delete()
            false
        }
    }

    /**
     * Stops and hands over the recorded file; null when nothing was recorded (stop() throws when
     * no audio reached the file) or the file is empty, so the caller shows its retry message.
     */
    fun stop(): File? {
        val r = recorder ?: return null
        val out = file
        // Cleared before stopping, so a second stop() or a later release() finds nothing to stop
        // or delete.
        recorder = null
        file = null
        val stopped = try { r.stop(); true } catch (_: RuntimeException) { false }
        r.release()
        closeOutput()
        if (out != null && stopped && out.length() > 0) return out
        out?.delete()
        return null
    }

    /** Frees the microphone; a recording still running is dropped with its file. */
    fun release() {
        recorder?.let { r ->
            try { r.stop() } catch (_: RuntimeException) {}
            r.release()
        }
        recorder = null
        closeOutput()
        // file is set only while a recording runs, so this deletes an unfinished recording and
        // never a file stop() handed over.
        file?.delete()
        file = null
    }

    private fun closeOutput() {
        try { output?.close() } catch (_: Exception) {}
        output = null
    }
}
