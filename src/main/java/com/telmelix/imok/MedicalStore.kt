/*
 * Persists the medical profile as one JSON string in private shared preferences.
 */
package com.telmelix.imok

import android.content.Context

object MedicalStore {
    private const val PREFS = "imok"
    private const val KEY = "medicalInfoJson"

    fun load(context: Context): MedicalInfo {
        // A missing key gives a default empty profile.
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        return if (json == null) MedicalInfo() else MedicalInfo.fromJson(json)
    }

    fun save(context: Context, info: MedicalInfo) {
        // apply() writes in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, info.toJson())
            .apply()
    }
}
