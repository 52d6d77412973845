package com.telmelix.imok

/** Visual themes a badge can be drawn in, each with a display name and short description. */
enum class BadgeStyle(val displayName: String, val description: String) {
    LasVegas("Las Vegas", "Neon lights and jackpot vibes"),
    Carnival("Carnival", "Colorful and festive celebrations"),
    Military("Military", "Medals, ribbons, and honor"),
    RetroArcade("Retro Arcade", "Pixel art and classic gaming"),
    Nature("Nature", "Mountains, trails, and exploration");
}
