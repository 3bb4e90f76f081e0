/*
 * Immutable screen state for the vehicle check: form fields, per-defect details keyed by string,
 * and saving status. The date defaults to today's ISO date when the state is built.
 */
package com.renvibex.engineer.ui.vehiclecheck

import com.renvibex.engineer.data.model.FuelType
import java.time.LocalDate

// ── UI State ──────────────────────────────────────────────────────────────────

data class VehicleCheckUiState(
    val isLoading:              Boolean = true,
    val engineerName:           String  = "",
    val fuelType:               FuelType = FuelType.DIESEL,
    val vehicleReg:             String  = "",
    val makeModel:              String  = "",
    val mileage:                String  = "",
    val date:                   String  = LocalDate.now().toString(),
    val defects:                Map<String, DefectDetail> = emptyMap(),
    val isSaving:               Boolean = false,
    val savedMessage:           String? = null,
    val alreadySubmittedToday:  Boolean = false,
) {
    /**
     * Recomputed on each read; an empty defects map satisfies all, so a check with no defects can
     * still submit.
     */
    val canSubmit: Boolean get() = !isSaving
        && vehicleReg.isNotBlank()
        && mileage.isNotBlank()
        && defects.all { (_, d) -> d.note.isNotBlank() && d.photos.isNotEmpty() && !d.photoBusy }
}
