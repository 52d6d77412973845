/*
 * Wraps the medical info row in a section card titled MEDICAL.
 */
package com.telmelix.imok

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.MedicalSection(onMedicalInfo: () -> Unit) {
    SectionCard("MEDICAL") { MedicalInfoRow(onMedicalInfo) }
}
