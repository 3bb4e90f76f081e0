package com.renvibex.engineer.ui.login

/**
 * The defaults are the empty form: nothing typed, not signing in, no error shown.
 */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val isSigningIn: Boolean = false,
    val errorMessage: String? = null,
)
