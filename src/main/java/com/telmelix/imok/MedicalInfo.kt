/*
 * Holds a medical profile and converts it to and from a JSON string. Reading never throws:
 * malformed text yields an all-empty profile, and missing keys fall back to empty strings or
 * lists. Blank list entries are dropped on read, so a round trip can shorten the lists.
 */
package com.telmelix.imok

import org.json.JSONArray
import org.json.JSONObject

data class MedicalInfo(
    val bloodType: String = "",
    val allergies: List<String> = emptyList(),
    val medications: List<String> = emptyList(),
    val conditions: List<String> = emptyList(),
    val emergencyNotes: String = "",
    val doctorName: String = "",
    val doctorPhone: String = ""
) {
    fun toJson(): String {
        return JSONObject().apply {
            put("bloodType", bloodType)
            // Each list becomes a JSON array of its strings.
            put("allergies", JSONArray(allergies))
            put("medications", JSONArray(medications))
            put("conditions", JSONArray(conditions))
            put("emergencyNotes", emergencyNotes)
            put("doctorName", doctorName)
            put("doctorPhone", doctorPhone)
        }.toString()
    }

    companion object {
        fun fromJson(json: String): MedicalInfo {
            return try {
                // Malformed text throws here and is caught below.
                val obj = JSONObject(json)
                MedicalInfo(
                    bloodType = obj.optString("bloodType", ""),
                    allergies = obj.optJSONArray("allergies").toStringList(),
                    medications = obj.optJSONArray("medications").toStringList(),
                    conditions = obj.optJSONArray("conditions").toStringList(),
                    emergencyNotes = obj.optString("emergencyNotes", ""),
                    doctorName = obj.optString("doctorName", ""),
                    doctorPhone = obj.optString("doctorPhone", "")
                )
            } catch (_: Exception) {
                MedicalInfo()
            }
        }

        /**
         * The receiver is nullable because optJSONArray returns null for a missing or non-array
         * key, which maps to an empty list.
         */
        private fun JSONArray?.toStringList(): List<String> {
            if (this == null) return emptyList()
            val list = mutableListOf<String>()
            for (i in 0 until length()) {
                // Blank entries are skipped, e.g. ["Penicillin", "", " "] becomes ["Penicillin"].
                val v = optString(i)
                if (v.isNotBlank()) list.add(v)
            }
            return list
        }
    }
}
