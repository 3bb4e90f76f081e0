package com.renvibex.engineer.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun setEmail(value: String) {
        _uiState.value = _uiState.value.copy(email = value)
    }

    fun setPassword(value: String) {
        _uiState.value = _uiState.value.copy(password = value)
    }

    /** Signs in with the typed email (trimmed) and password, then calls [onSuccess]. */
    fun signIn(onSuccess: () -> Unit) {
        val current = _uiState.value
        // An empty field is refused here, before any call to the auth service.
        if (current.email.isBlank() || current.password.isEmpty()) {
            _uiState.value = current.copy(errorMessage = "Enter both email and password.")
            return
        }
        viewModelScope.launch {
            _uiState.value = current.copy(isSigningIn = true, errorMessage = null)
            try {
                authRepository.signIn(current.email.trim(), current.password)
                _uiState.value = _uiState.value.copy(isSigningIn = false)
                onSuccess()
            } catch (error: Exception) {
                // The form keeps what was typed, so only the mistaken field needs retyping.
                _uiState.value = _uiState.value.copy(
                    isSigningIn = false,
                    errorMessage = error.message ?: "Sign in failed.",
                )
            }
        }
    }
}
