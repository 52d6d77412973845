package com.telmelix.imok

/** The single action a check-in decision resolves to. */
enum class CheckInAction { NONE, REMIND, CHECK_IN, ALERT }
