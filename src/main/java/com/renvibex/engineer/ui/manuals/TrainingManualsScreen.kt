package com.renvibex.engineer.ui.manuals

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.data.model.ManualAttachment
import com.renvibex.engineer.data.model.TrainingManual
import com.renvibex.engineer.ui.components.PostCard
import com.renvibex.engineer.ui.components.SectionCard
import com.renvibex.engineer.ui.components.WatchVideoIndicator
import com.renvibex.engineer.ui.components.YoutubeVideoPlayer
import com.renvibex.engineer.util.decodeDataUrlToImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Home's Manuals tab: the manuals list with the owner's add / edit form, or the detail of the
 * manual the user opened.
 */
@Composable
fun TrainingManualsScreen(viewModel: TrainingManualsViewModel = viewModel()) {
    // Kept as State objects rather than delegated, because ManualItemContent reads the one and
    // writes the other for each row.
    val state = viewModel.uiState.collectAsState()
    val selectedManual = remember { mutableStateOf<TrainingManual?>(null) }
    val s = currentScreenState(state)

    // While a manual is open the list is not composed. Edit and delete both return to the list,
    // so a deleted or re-saved manual is never shown stale.
    val open = selectedManual.value
    if (open != null) {
        ManualDetail(
            manual = open,
            canManage = s.isOwner || open.createdBy == s.currentUid,
            viewModel = viewModel,
            onEdit = {
                viewModel.startEdit(open)
                setSelectedManual(selectedManual, null)
            },
            onDelete = {
                viewModel.deleteManual(open.id, open.attachments)
                setSelectedManual(selectedManual, null)
            },
            onBack = { setSelectedManual(selectedManual, null) },
        )
        return
    }

    val manuals = s.manuals
    val itemContent = ManualItemContent(manuals, viewModel, state, selectedManual)
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = TrainingManualsScreenSingletons.title)

        if (s.isOwner) {
            item {
                // While editing, the button cancels the edit, so the draft and the editing id are
                // not left behind.
                OutlinedButton(
                    onClick = {
                        if (s.editingManualId != null) viewModel.cancelEdit()
                        else viewModel.toggleForm()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Icon(if (s.showForm) Icons.Filled.Close else Icons.Filled.Add, contentDescription = null)
                    Text(
                        when {
                            s.editingManualId != null -> " Cancel Edit"
                            s.showForm -> " Cancel"
                            else -> " Add Manual"
                        }
                    )
                }
            }
        }

        if (s.showForm) {
            item { ManualComposer(s, viewModel) }
        }

        // Loading comes first, so the empty text never flashes before the first snapshot.
        if (s.isLoading) {
            item(content = TrainingManualsScreenSingletons.loadingIndicator)
        } else if (manuals.isEmpty()) {
            item(content = TrainingManualsScreenSingletons.emptyText)
        } else {
            items(
                count = manuals.size,
                key = ManualItemsKeyLookup({ it.id }, manuals),
                contentType = ManualItemsContentTypeLookup(ManualItemsDefaultContentType, manuals),
            ) { index -> itemContent(this, index) }
        }
    }
}

/** The screen state behind the State that ManualItemContent is given. */
internal fun currentScreenState(state: State<TrainingManualsUiState>): TrainingManualsUiState = state.value

/** A manual opens its detail in place of the list; null goes back to the list. */
internal fun setSelectedManual(selectedManual: MutableState<TrainingManual?>, manual: TrainingManual?) {
    selectedManual.value = manual
}

/**
 * One row of the list: title, category and author. [isOwner] is true for the owner or the
 * manual's author, who may delete it; tapping the card opens it.
 */
@Composable
internal fun ManualCard(
    manual: TrainingManual,
    isOwner: Boolean,
    onDelete: () -> Unit,
    onClick: () -> Unit,
) {
    PostCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(manual.title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                if (manual.category != null) {
                    Text(manual.category, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                }
                Text("by ${manual.createdByName}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            if (isOwner) {
                IconButton(onClick = onDelete, content = TrainingManualsScreenSingletons.deleteIcon)
            }
        }
        // The card only marks that a video exists; the player is made on the detail screen.
        if (manual.videoId != null) {
            WatchVideoIndicator(modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/**
 * The add / edit form. Photos and documents come from the system pickers; each pick raises the
 * busy flag first, then the ManualComposer*Picker reads it off the main thread and hands it to
 * the view model, which enforces the limits and sets attachError.
 */
@Composable
private fun ManualComposer(state: TrainingManualsUiState, viewModel: TrainingManualsViewModel) {
    val context = LocalContext.current
    // Leaving the form cancels a read still in progress.
    val scope = rememberCoroutineScope()
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            viewModel.setPhotoBusy()
            scope.launch(block = ManualComposerPhotoPicker(viewModel, context, uri))
        }
    }
    val documentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            viewModel.setAttachmentBusy()
            scope.launch(block = ManualComposerDocumentPicker(viewModel, context, uri))
        }
    }

    SectionCard {
        OutlinedTextField(
            value = state.title,
            onValueChange = ManualComposerSetTitle(viewModel),
            label = TrainingManualsScreenSingletons.titleLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.category,
            onValueChange = ManualComposerSetCategory(viewModel),
            label = TrainingManualsScreenSingletons.categoryLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
        // One step per line; submit drops blank lines.
        OutlinedTextField(
            value = state.bodyText,
            onValueChange = ManualComposerSetBodyText(viewModel),
            placeholder = TrainingManualsScreenSingletons.stepsPlaceholder,
            minLines = 4,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )

        if (state.photos.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(top = 8.dp).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                state.photos.forEachIndexed { index, photo ->
                    Box {
                        ManualPhoto(photo, Modifier.size(80.dp))
                        IconButton(
                            onClick = { viewModel.removePhoto(index) },
                            modifier = Modifier.size(22.dp)
                                .padding(2.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.6f)),
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = "Remove photo", tint = Color.White)
                        }
                    }
                }
            }
        }
        OutlinedButton(
            onClick = { photoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            enabled = !state.photoBusy && state.photos.size < MAX_MANUAL_PHOTOS,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        ) {
            Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null)
            Text(if (state.photoBusy) " Compressing…" else " Add Photo (${state.photos.size}/$MAX_MANUAL_PHOTOS)")
        }

        OutlinedTextField(
            value = state.videoUrl,
            onValueChange = ManualComposerSetVideoUrl(viewModel),
            label = TrainingManualsScreenSingletons.videoUrlLabel,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )

        // Saved files (while editing) first, then the newly picked ones; removing a saved one
        // frees its slot and deletes it on save.
        state.existingAttachments.forEach { attachment ->
            AttachmentRow(attachment.fileName, attachment.sizeBytes, onRemove = { viewModel.removeExistingAttachment(attachment.id) })
        }
        state.pendingAttachments.forEachIndexed { index, picked ->
            AttachmentRow(picked.fileName, picked.sizeBytes, onRemove = { viewModel.removeAttachment(index) })
        }
        // The button stays enabled at the limit, so a sixth pick shows the view model's message.
        OutlinedButton(
            onClick = { documentLauncher.launch(DOCUMENT_MIME_TYPES) },
            enabled = !state.attachmentBusy,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            content = TrainingManualsScreenSingletons.attachButton,
        )
        if (state.attachError != null) {
            Text(state.attachError, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 4.dp))
        }

        if (state.postError != null) {
            Text(state.postError, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp))
        }
        Button(
            onClick = ManualComposerSubmit(viewModel),
            enabled = !state.isPosting && !state.photoBusy && !state.attachmentBusy,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        ) {
            Text(if (state.isPosting) "Saving…" else if (state.editingManualId != null) "Save" else "Post")
        }
    }
}

/** A file in the form: name, size and a remove button. */
@Composable
private fun AttachmentRow(fileName: String, sizeBytes: Long, onRemove: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.AttachFile, contentDescription = null)
        Text(fileName, modifier = Modifier.weight(1f).padding(start = 6.dp))
        Text(formatSize(sizeBytes), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        IconButton(onClick = onRemove) {
            Icon(Icons.Filled.Close, contentDescription = "Remove $fileName")
        }
    }
}

/** A stored photo; a photo that does not decode draws nothing. */
@Composable
private fun ManualPhoto(photo: String, modifier: Modifier) {
    val bitmap = remember(photo) { decodeDataUrlToImageBitmap(photo) }
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = "Manual photo",
            contentScale = ContentScale.Crop,
            modifier = modifier.clip(RoundedCornerShape(8.dp)),
        )
    }
}

/**
 * The detail of one manual: numbered steps, photos, the video and the files. Edit and delete are
 * offered to the owner or the author ([canManage]).
 */
@Composable
private fun ManualDetail(
    manual: TrainingManual,
    canManage: Boolean,
    viewModel: TrainingManualsViewModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = TrainingManualsScreenSingletons.backIcon)
                Text("Manual", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                if (canManage) {
                    IconButton(onClick = onEdit, content = TrainingManualsScreenSingletons.editIcon)
                    IconButton(onClick = onDelete, content = TrainingManualsScreenSingletons.detailDeleteIcon)
                }
            }
        }
        item {
            SectionCard {
                Text(manual.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                if (manual.category != null) {
                    Text(manual.category, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                }
                Text("by ${manual.createdByName}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                manual.steps.forEachIndexed { index, step ->
                    Text("${index + 1}. $step", modifier = Modifier.padding(top = 6.dp))
                }
            }
        }
        items(manual.photos) { photo ->
            ManualPhoto(photo, Modifier.fillMaxWidth())
        }
        if (manual.videoId != null) {
            item {
                YoutubeVideoPlayer(videoId = manual.videoId, modifier = Modifier.fillMaxWidth().height(220.dp))
            }
        }
        if (manual.attachments.isNotEmpty()) {
            item {
                SectionCard {
                    Text("Attachments", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                    manual.attachments.forEach { attachment ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { scope.launch { openAttachment(context, viewModel, manual.id, attachment) } }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(Icons.Filled.AttachFile, contentDescription = null)
                            Text(attachment.fileName, modifier = Modifier.weight(1f).padding(start = 6.dp))
                            Text(formatSize(attachment.sizeBytes), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fetches the file's data URL ("data:<type>;base64,<bytes>"), writes the bytes to
 * cache/attachments/<fileName> and opens it in a viewer app for its MIME type. The file is handed
 * over through FileProvider (authority <package>.fileprovider, paths in res/xml/file_paths.xml)
 * with read permission. A file that can't be fetched does nothing; one that no installed app can
 * open shows a message.
 */
private suspend fun openAttachment(
    context: Context,
    viewModel: TrainingManualsViewModel,
    manualId: String,
    attachment: ManualAttachment,
) {
    val dataUrl = viewModel.fetchAttachmentDataUrl(manualId, attachment.id) ?: return
    val file = withContext(Dispatchers.IO) {
        val dir = File(context.cacheDir, "attachments").apply { mkdirs() }
        File(dir, attachment.fileName).apply {
            writeBytes(Base64.decode(dataUrl.substringAfter(','), Base64.DEFAULT))
        }
    }
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    // Back on the main thread, which a Toast needs, whichever thread the file was written on.
    withContext(Dispatchers.Main) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, attachment.mimeType)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: ActivityNotFoundException) {
            // Common for Word and Excel files on a phone with no office app: say so instead of crashing.
            Toast.makeText(context, "No installed app can open ${attachment.fileName}", Toast.LENGTH_LONG).show()
        }
    }
}

/** Sizes are shown in whole KB, at least 1. */
private fun formatSize(sizeBytes: Long): String = "${maxOf(1, sizeBytes / 1024)} KB"

/** PDF, Word and Excel, old and new formats. */
private val DOCUMENT_MIME_TYPES = arrayOf(
    "application/pdf",
    "application/msword",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "application/vnd.ms-excel",
    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
)
