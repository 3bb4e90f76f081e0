/*
 * Compresses a picked image into a Base64 string and adds it to the view model as a photo when
 * invoked as a suspend lambda.
 */
package com.renvibex.engineer.ui.manuals

import android.content.Context
import android.net.Uri
import com.renvibex.engineer.util.compressImageToBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ManualComposerPhotoPicker(
    private val viewModel: TrainingManualsViewModel,
    private val context: Context,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The compression runs on the Default dispatcher, and addPhoto is called only once it has
        // returned, on the caller's context.
        val base64 = withContext(Dispatchers.Default) {
            compressImageToBase64(context, uri)
        }
        viewModel.addPhoto(base64)
    }
}
