package com.renvibex.engineer.ui.vehiclecheck

import android.content.Context
import android.net.Uri
import com.renvibex.engineer.util.compressImageToBase64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ── Photo upload helper ───────────────────────────────────────────────────────

internal suspend fun uploadDefectPhoto(
    viewModel: VehicleCheckViewModel,
    defectKey: String,
    context: Context,
    uri: Uri,
) {
    // Compress off the main thread, then hand the result to the ViewModel.
    val base64 = withContext(Dispatchers.Default) { compressImageToBase64(context, uri) }
    // If compression throws, no photo is added and the exception reaches the calling coroutine.
    viewModel.addDefectPhoto(defectKey, base64)
}
