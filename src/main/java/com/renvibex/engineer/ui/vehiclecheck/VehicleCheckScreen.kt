/*
 * Renders a daily vehicle check form from the view model's uiState flow and sends every edit back
 * through the model's setters, so what is shown always comes from that state. Vehicle details and
 * a fuel type come first, and the fuel type decides which checklist sections appear. An item
 * counts as OK unless state.defects holds an entry for its key; marking it defective reveals a
 * note field, photo thumbnails and an add-photo button. One picker launcher serves every item, so
 * the target key is stored in photoKey before launch and read back in the result callback, which
 * marks the item busy and then starts the upload coroutine.
 */
package com.renvibex.engineer.ui.vehiclecheck

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.data.model.FuelType
import com.renvibex.engineer.data.model.MAX_DEFECT_PHOTOS
import com.renvibex.engineer.data.model.VehicleChecklist
import com.renvibex.engineer.ui.components.SectionCard
import com.renvibex.engineer.util.decodeDataUrlToImageBitmap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun VehicleCheckScreen(model: VehicleCheckViewModel = viewModel()) {
    // collectAsState recomposes the whole screen on each new uiState value, so every branch below
    // reads one consistent snapshot.
    val state by model.uiState.collectAsState()

    // Picks a photo for the defect whose key is held in photoKey.
    val context = LocalContext.current
    // The scope belongs to this composition, so the upload coroutines launched in the picker
    // callback are cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered across recompositions; the add-photo button's onClick writes it just before
    // launching the picker, and the result callback reads it.
    var photoKey by remember { mutableStateOf<String?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        val key = photoKey
        // The picker yields a null uri when the user backs out without choosing, and key is null
        // if no button has set it; either way nothing is marked busy or uploaded.
        if (uri == null || key == null) return@rememberLauncherForActivityResult
        // Setting busy synchronously, before the coroutine starts, disables that item's add-photo
        // button and switches its text to "Compressing…" straight away, so a second pick can't
        // start for the same item.
        model.setDefectPhotoBusy(key)
        scope.launch { uploadDefectPhoto(model, key, context, uri) }
    }

    // Auto-dismiss the saved message after 1.5s.
    LaunchedEffect(state.savedMessage) {
        if (state.savedMessage != null) {
            delay(1500)
            model.clearSavedMessage()
        }
    }

    // The launcher, scope and effect above are registered before this early return, so they stay
    // in place while loading; only the form itself is skipped in favour of the spinner.
    if (state.isLoading) {
        Column(
            Modifier.fillMaxWidth().padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Vehicle Check", style = MaterialTheme.typography.headlineSmall)
            Text(
                state.date,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Only informs; the form below is still composed and editable.
        if (state.alreadySubmittedToday) item { AlreadySubmittedNotice() }

        item {
            SectionCard {
                Text("Vehicle Details", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                OutlinedTextField(
                    value = state.vehicleReg, onValueChange = model::setVehicleReg,
                    label = { VehicleRegLabel() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = state.makeModel, onValueChange = model::setMakeModel,
                    label = { MakeModelLabel() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = state.mileage, onValueChange = model::setMileage,
                    label = { MileageLabel() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    singleLine = true,
                )
                Text(
                    "Vehicle Type",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // One chip per FuelType entry; exactly one shows as selected whenever
                    // state.fuelType is one of the entries, and tapping another replaces it
                    // through setFuelType.
                    FuelType.entries.forEach { fuel ->
                        FilterChip(
                            selected = state.fuelType == fuel,
                            onClick = { model.setFuelType(fuel) },
                            label = { Text(fuel.label) },
                        )
                    }
                }
            }
        }

        // Sections are recomputed from the current fuel type on each recomposition, so switching
        // type changes which item keys are rendered; only keys in these sections are looked up in
        // state.defects.
        VehicleChecklist.sectionsFor(state.fuelType).forEach { section ->
            item {
                SectionCard {
                    Text(section.title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    section.items.forEachIndexed { index, item ->
                        if (index > 0) HorizontalDivider(Modifier.padding(vertical = 8.dp))
                        // A missing map entry means OK, so the two chips below are always mutually
                        // exclusive: exactly one is selected per item.
                        val defect = state.defects[item.key]
                        // The first item gets top padding instead of a divider; later items get
                        // their spacing from the divider above them.
                        Column(Modifier.padding(top = if (index == 0) 8.dp else 0.dp)) {
                            Text(item.label, style = MaterialTheme.typography.bodyMedium)
                            Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                FilterChip(
                                    selected = defect == null, onClick = { model.setItemOk(item.key) },
                                    label = { OkChipLabel() },
                                )
                                FilterChip(
                                    selected = defect != null, onClick = { model.setItemDefective(item.key) },
                                    label = { DefectiveChipLabel() },
                                )
                            }
                            if (defect != null) {
                                OutlinedTextField(
                                    value = defect.note, onValueChange = { model.setDefectNote(item.key, it) },
                                    label = { NoteLabel() },
                                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                )
                                // The thumbnail row is only composed once there is at least one
                                // photo.
                                if (defect.photos.isNotEmpty()) {
                                    Row(
                                        modifier = Modifier.padding(top = 8.dp).horizontalScroll(rememberScrollState()),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        defect.photos.forEachIndexed { photoIndex, photo ->
                                            val bitmap = remember(photo) { decodeDataUrlToImageBitmap(photo) }
                                            if (bitmap != null) {
                                                Box {
                                                    Image(
                                                        bitmap = bitmap, contentDescription = null,
                                                        contentScale = ContentScale.Crop,
                                                        modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)),
                                                    )
                                                    IconButton(
                                                        onClick = { model.removeDefectPhoto(item.key, photoIndex) },
                                                        modifier = Modifier.size(22.dp)
                                                            .padding(2.dp)
                                                            .clip(CircleShape)
                                                            .background(Color.Black.copy(alpha = 0.6f)),
                                                    ) { RemovePhotoIcon() }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Shared launcher: the key written here is the one the result
                                // callback will read, which is why it must be set before launch.
                                OutlinedButton(
                                    onClick = {
                                        photoKey = item.key
                                        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                    },
                                    enabled = !defect.photoBusy && defect.photos.size < MAX_DEFECT_PHOTOS,
                                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                ) {
                                    Text(
                                        when {
                                            defect.photoBusy -> "Compressing…"
                                            defect.photos.isEmpty() -> "Add Photo (required)"
                                            // Reached only when not busy, and the button is
                                            // disabled in this case by the enabled rule above.
                                            defect.photos.size >= MAX_DEFECT_PHOTOS -> "Max $MAX_DEFECT_PHOTOS photos reached"
                                            else -> "Add Another Photo (${defect.photos.size}/$MAX_DEFECT_PHOTOS)"
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        item {
            // The null check doesn't smart-cast a property read through the delegated state, hence
            // the !! on the next line.
            if (state.savedMessage != null) {
                Text(
                    state.savedMessage!!,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
            // Enablement comes only from canSubmit; while isSaving the label switches to show
            // progress.
            Button(onClick = model::submit, enabled = state.canSubmit, modifier = Modifier.fillMaxWidth()) {
                Text(if (state.isSaving) "Submitting…" else "Submit Vehicle Check")
            }
        }
    }
}

// ── Small fixed pieces of the form ────────────────────────────────────────────

/**
 * Shown above the form when a check already exists for today. It only informs: Submit stays
 * governed by canSubmit, so a second check can still be sent.
 */
@Composable
private fun AlreadySubmittedNotice() {
    // A tinted rounded banner that spans the full width so it lines up with the section cards.
    Surface(
        color = MaterialTheme.colorScheme.primaryContainer,
        shape = RoundedCornerShape(12.dp),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // contentDescription is null because the text beside it already carries the meaning
            // for accessibility.
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(
                "You've already submitted a vehicle check today.",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(start = 8.dp),
            )
        }
    }
}

// The asterisks mark the fields canSubmit requires.
@Composable
private fun VehicleRegLabel() = Text("Vehicle Registration *")

@Composable
private fun MakeModelLabel() = Text("Make & Model")

@Composable
private fun MileageLabel() = Text("Mileage *")

@Composable
private fun OkChipLabel() = Text("OK")

@Composable
private fun DefectiveChipLabel() = Text("Defective")

/**
 * The asterisk marks the note as required once an item is marked defective.
 */
@Composable
private fun NoteLabel() = Text("Describe the defect *")

/** White on the dark circle the photo's remove button draws over the thumbnail. */
@Composable
private fun RemovePhotoIcon() {
    // The description "Remove photo" labels the enclosing icon button for accessibility; 14 dp
    // keeps the glyph inside the 22 dp circle.
    Icon(Icons.Default.Close, contentDescription = "Remove photo", tint = Color.White, modifier = Modifier.size(14.dp))
}
