/*
 * Names the five states of a video recording, including upload and error.
 */
package com.telmelix.imok

internal enum class VideoPhase { Initializing, Recording, Uploading, Sent, Error }
