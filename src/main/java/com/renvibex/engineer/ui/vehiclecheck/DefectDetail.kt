/*
 * Immutable per-defect record: note text, photo list and photo-busy flag.
 */
package com.renvibex.engineer.ui.vehiclecheck

data class DefectDetail(val note: String = "", val photos: List<String> = emptyList(), val photoBusy: Boolean = false)
