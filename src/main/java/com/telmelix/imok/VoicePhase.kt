/*
 * Names the four voice recording states; unlike video, there is no Initializing state.
 */
package com.telmelix.imok

internal enum class VoicePhase { Recording, Uploading, Sent, Error }
