package com.renvibex.engineer.ui.timesheet

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Compress a picked expense photo off the main thread, then attach it to the expense form. */
internal suspend fun pickExpensePhoto(viewModel: LogTimeViewModel, context: Context, uri: Uri) {
    // Compression runs on Default to keep the main thread free; a throw skips setExpensePhoto.
    val base64 = withContext(Dispatchers.Default) { compressPhotoToBase64(context, uri) }
    viewModel.setExpensePhoto(base64)
}
