package com.telmelix.imok

import java.io.File

// Writes the fetched media bytes to the temp file that backs playback.
internal fun writeMediaPlaybackBytes(file: File, bytes: ByteArray) = file.writeBytes(bytes)
