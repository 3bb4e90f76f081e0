package com.renvibex.engineer.ui.home

import android.content.Context
import android.net.Uri
import com.renvibex.engineer.util.compressImageToBase64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Compresses the picked image off the main thread and hands the resulting
 * base64 string back to [onPhotoPicked].
 */
internal suspend fun pickAndCompressPhoto(
    context: Context,
    uri: Uri,
    onPhotoPicked: (String) -> Unit,
) {
    // Compression is CPU-bound work, so it is kept off the caller's thread.
    val photoUrl = withContext(Dispatchers.Default) {
        compressImageToBase64(context, uri)
    }
    // This runs back on the caller's context, and is skipped when the image can't be read.
    if (photoUrl != null) onPhotoPicked(photoUrl)
}
