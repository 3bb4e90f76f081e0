/*
 * Runs a daily vehicle check form. On creation it loads the signed-in engineer's name, fills the
 * vehicle details and fuel type from their last check, and notes whether a check already exists
 * for today. All state lives in one immutable value that the UI reads through uiState, and each
 * setter replaces it with a copy. Defects are a map from checklist item key to its detail, so any
 * item missing from the map counts as OK. Submitting builds a result for every item of the chosen
 * fuel type, saves them, then clears mileage and defects.
 */
package com.renvibex.engineer.ui.vehiclecheck

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.VehicleCheckRepository
import com.renvibex.engineer.data.model.ChecklistResult
import com.renvibex.engineer.data.model.FuelType
import com.renvibex.engineer.data.model.MAX_DEFECT_PHOTOS
import com.renvibex.engineer.data.model.VehicleChecklist
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VehicleCheckViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository(),
    private val repository: VehicleCheckRepository = VehicleCheckRepository()
) : ViewModel() {

    /**
     * The only writable copy of the screen state; outside code sees it read-only through uiState.
     */
    private val _uiState = MutableStateFlow(VehicleCheckUiState())
    val uiState: StateFlow<VehicleCheckUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        // With no signed-in user nothing is fetched and the state stays as it is.
        val userId = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val person = personRepository.getPerson(userId)
            val last = repository.getLastCheck(userId)
            // The same ISO date string is used for today's lookup and as the date saved on submit,
            // so the two match.
            val today = LocalDate.now().toString()
            val todays = repository.getChecksForDate(userId, today)
            // The name falls back to the email, then to an empty string when no person record is
            // found.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                engineerName = person?.name ?: person?.email.orEmpty(),
                // Prefill from the last check, falling back to diesel
                fuelType = FuelType.entries.firstOrNull { it.name == last?.fuelType } ?: FuelType.DIESEL,
                vehicleReg = last?.vehicleReg.orEmpty(),
                makeModel = last?.makeModel.orEmpty(),
                date = today,
                alreadySubmittedToday = todays.isNotEmpty()
            )
        }
    }

    fun setFuelType(type: FuelType) = _uiState.value.let { _uiState.value = it.copy(fuelType = type) }
    /**
     * Stored uppercase, so "ab12 cde" is kept as "AB12 CDE".
     */
    fun setVehicleReg(value: String) = _uiState.value.let { _uiState.value = it.copy(vehicleReg = value.uppercase()) }
    fun setMakeModel(value: String) = _uiState.value.let { _uiState.value = it.copy(makeModel = value) }
    /**
     * Non-digits are dropped, so "12,345 mi" becomes "12345".
     */
    fun setMileage(value: String) = _uiState.value.let { _uiState.value = it.copy(mileage = value.filter(Char::isDigit)) }

    /**
     * Removing the key marks the item OK and throws away its note and photos.
     */
    fun setItemOk(key: String) {
        _uiState.value = _uiState.value.copy(defects = _uiState.value.defects - key)
    }

    fun setItemDefective(key: String) {
        // An existing detail is kept, so marking an item defective twice does not wipe its note or
        // photos.
        if (_uiState.value.defects.containsKey(key)) return
        _uiState.value = _uiState.value.copy(defects = _uiState.value.defects + (key to DefectDetail()))
    }

    fun setDefectNote(key: String, note: String) {
        // Notes and photos are ignored for keys not currently marked defective.
        val detail = _uiState.value.defects[key] ?: return
        _uiState.value = _uiState.value.copy(defects = _uiState.value.defects + (key to detail.copy(note = note)))
    }

    fun setDefectPhotoBusy(key: String) {
        val detail = _uiState.value.defects[key] ?: return
        _uiState.value = _uiState.value.copy(defects = _uiState.value.defects + (key to detail.copy(photoBusy = true)))
    }

    /**
     * A null photo leaves the list unchanged. Because take keeps the first eight, a ninth photo
     * is dropped rather than replacing an older one. Either way the pick is over, so the busy flag
     * set by setDefectPhotoBusy is cleared.
     */
    fun addDefectPhoto(key: String, base64: String?) {
        val detail = _uiState.value.defects[key] ?: return
        // At most 8 photos are kept per defect
        val photos = if (base64 != null) (detail.photos + base64).take(MAX_DEFECT_PHOTOS) else detail.photos
        _uiState.value = _uiState.value.copy(
            defects = _uiState.value.defects + (key to detail.copy(photos = photos, photoBusy = false))
        )
    }

    /**
     * An index outside the list matches no element, so the photos stay unchanged.
     */
    fun removeDefectPhoto(key: String, index: Int) {
        val detail = _uiState.value.defects[key] ?: return
        _uiState.value = _uiState.value.copy(
            defects = _uiState.value.defects + (key to detail.copy(photos = detail.photos.filterIndexed { i, _ -> i != index }))
        )
    }

    fun submit() {
        val userId = authRepository.getCurrentUserId() ?: return
        val state = _uiState.value
        if (!state.canSubmit) return

        // Results cover every item in the fuel type's sections. An item with no defect entry gets
        // ok true, no note and no photos, and a blank note is sent as null.
        val results = VehicleChecklist.sectionsFor(state.fuelType).flatMap { it.items }.map { item ->
            val detail = state.defects[item.key]
            ChecklistResult(
                key = item.key,
                label = item.label,
                ok = detail == null,
                note = detail?.note?.takeIf { it.isNotBlank() },
                photoUrls = detail?.photos.orEmpty()
            )
        }

        viewModelScope.launch {
            _uiState.value = state.copy(isSaving = true)
            repository.submitCheck(
                engineerId = userId,
                engineerName = state.engineerName,
                date = state.date,
                vehicleReg = state.vehicleReg,
                makeModel = state.makeModel,
                mileage = state.mileage,
                fuelType = state.fuelType.name,
                results = results
            )
            // Vehicle reg, make and fuel type are kept for the next check, and the today flag is
            // set without reloading.
            _uiState.value = _uiState.value.copy(
                isSaving = false,
                savedMessage = "Vehicle check submitted",
                mileage = "",
                defects = emptyMap(),
                alreadySubmittedToday = true
            )
        }
    }

    /**
     * The UI calls this once the message has been shown, so it does not appear again.
     */
    fun clearSavedMessage() {
        _uiState.value = _uiState.value.copy(savedMessage = null)
    }
}
