/*
 * Names each destination the app can show, from splash to medical info.
 */
package com.telmelix.imok

enum class Screen {
    Splash, Onboarding, Paywall, Main,
    Settings, LovedOnes, ContactDetail, Confidence, Badges
    , Moment, Pair, Church, MedicalInfo
}
