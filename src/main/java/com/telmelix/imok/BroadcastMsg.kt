package com.telmelix.imok

/** An admin broadcast message. */
data class BroadcastMsg(val id: Int, val title: String?, val body: String)
