/*
 * Turns a picked document into a Base64 string and stores it as an attachment on the view model
 * when invoked as a suspend lambda.
 */
package com.renvibex.engineer.ui.manuals

import android.content.Context
import android.net.Uri
import com.renvibex.engineer.util.readDocumentToBase64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ManualComposerDocumentPicker(
    private val viewModel: TrainingManualsViewModel,
    private val context: Context,
    private val uri: Uri
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends until the read finishes on the Default dispatcher, so addAttachment
        // runs only afterwards, back on the caller's context.
        val base64 = withContext(Dispatchers.Default) { readDocumentToBase64(context, uri) }
        viewModel.addAttachment(base64)
    }
}
