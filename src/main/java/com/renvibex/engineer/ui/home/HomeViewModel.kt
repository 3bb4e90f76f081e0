package com.renvibex.engineer.ui.home

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.TimesheetRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * An AndroidViewModel, because the "last seen" times live in the device's SharedPreferences;
 * @JvmOverloads keeps the (Application) constructor that `viewModel()` calls.
 */
class HomeViewModel @JvmOverloads constructor(
    application: Application,
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository(),
    private val communityRepository: CommunityRepository = CommunityRepository(),
    private val timesheetRepository: TimesheetRepository = TimesheetRepository(),
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val prefs = application.getSharedPreferences("home_seen", Context.MODE_PRIVATE)

    // createdAt (epoch millis) of the newest post and manual by someone else in the latest
    // snapshots; 0 when none. The user's own posts and manuals never raise the dot.
    private var newestUpdateAt = 0L
    private var newestManualAt = 0L

    init {
        // Without a signed-in user the state keeps its empty defaults.
        authRepository.getCurrentUserId()?.let { uid ->
            viewModelScope.launch {
                val person = personRepository.getPerson(uid)
                _uiState.value = _uiState.value.copy(
                    name = person?.name ?: person?.email ?: "",
                    roles = person?.roles ?: emptyList(),
                    photoUrl = person?.photoUrl,
                )
            }
            // Both lists come newest first, so the first item by another author carries the
            // newest createdAt that counts.
            viewModelScope.launch {
                communityRepository.observeNews().collect { posts ->
                    newestUpdateAt = posts.firstOrNull { it.createdBy != uid }?.createdAt?.toDate()?.time ?: 0L
                    _uiState.value = _uiState.value.copy(hasUnreadUpdates = newestUpdateAt > seenAt(UPDATES, uid))
                }
            }
            viewModelScope.launch {
                communityRepository.observeManuals().collect { manuals ->
                    newestManualAt = manuals.firstOrNull { it.createdBy != uid }?.createdAt?.toDate()?.time ?: 0L
                    _uiState.value = _uiState.value.copy(hasUnreadManuals = newestManualAt > seenAt(MANUALS, uid))
                }
            }
        }
    }

    /** Clocked in while today's day has a job entry with no clock-out yet. */
    fun loadClockedIn() {
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            val today = timesheetRepository.getDay(uid, LocalDate.now().toString())
            _uiState.value = _uiState.value.copy(
                isClockedIn = today?.jobEntries?.any { it.clockInTime != null && it.clockOutTime == null } == true,
            )
        }
    }

    /** Records the newest post as seen by this user on this device and clears the dot. */
    fun markUpdatesSeen() {
        val uid = authRepository.getCurrentUserId() ?: return
        markSeen(UPDATES, uid, newestUpdateAt)
        _uiState.value = _uiState.value.copy(hasUnreadUpdates = false)
    }

    fun markManualsSeen() {
        val uid = authRepository.getCurrentUserId() ?: return
        markSeen(MANUALS, uid, newestManualAt)
        _uiState.value = _uiState.value.copy(hasUnreadManuals = false)
    }

    /** Raises the avatar's busy overlay while a picked photo is read, and lowers it if none was read. */
    fun setPhotoBusy(busy: Boolean) {
        _uiState.value = _uiState.value.copy(photoBusy = busy)
    }

    fun setPhoto(base64: String) {
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            // The header keeps the old photo if the write fails; busy clears either way.
            try {
                personRepository.updateOwnPhoto(uid, base64)
                _uiState.value = _uiState.value.copy(photoUrl = base64, photoBusy = false)
            } catch (error: Exception) {
                _uiState.value = _uiState.value.copy(photoBusy = false)
            }
        }
    }

    fun removePhoto() {
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(photoBusy = true)
            try {
                personRepository.removeOwnPhoto(uid)
                _uiState.value = _uiState.value.copy(photoUrl = null, photoBusy = false)
            } catch (error: Exception) {
                _uiState.value = _uiState.value.copy(photoBusy = false)
            }
        }
    }

    fun signOut() {
        authRepository.signOut()
    }

    // Keyed by uid, so each user who signs in on this device has their own "last seen".
    private fun seenAt(kind: String, uid: String) = prefs.getLong("${kind}_$uid", 0L)

    private fun markSeen(kind: String, uid: String, newest: Long) {
        // Never moves back: a list that is empty or not loaded yet keeps the recorded time.
        if (newest > seenAt(kind, uid)) prefs.edit().putLong("${kind}_$uid", newest).apply()
    }

    private companion object {
        const val UPDATES = "updatesSeenAt"
        const val MANUALS = "manualsSeenAt"
    }
}
