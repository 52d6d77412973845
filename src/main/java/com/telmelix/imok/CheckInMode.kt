/*
 * Declares two check-in modes, TimeOfDay and Interval, with no behavior.
 */
package com.telmelix.imok

enum class CheckInMode { TimeOfDay, Interval }
