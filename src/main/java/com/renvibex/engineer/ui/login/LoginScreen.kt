/*
 * Renders the sign-in form from LoginViewModel's state flow and sends every edit and the button
 * tap back to it. Each field shows the state's copy and writes through setEmail or setPassword, so
 * the view model holds what was typed; errorMessage drives the error line and isSigningIn drives
 * the button's spinner and enabled state.
 */
package com.renvibex.engineer.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.R

/**
 * The signed-out start screen: email, masked password and a Sign in button. A failed sign-in
 * shows the error and stays here; success hands over through [onLoginSuccess].
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, viewModel: LoginViewModel = viewModel()) {
    // Each new LoginUiState the view model emits recomposes the screen.
    val state by viewModel.uiState.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.app_name), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        // The Email keyboard type only changes the keyboard; signIn trims the email and refuses it
        // when blank.
        OutlinedTextField(
            value = state.email,
            onValueChange = viewModel::setEmail,
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        // The mask changes only what is drawn, and state.password keeps the plain text; signIn
        // checks it with isEmpty, so a password of only spaces still goes to the auth service.
        OutlinedTextField(
            value = state.password,
            onValueChange = viewModel::setPassword,
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // errorMessage is set by signIn for an empty field or a failed sign-in, and cleared when a
        // new sign-in starts.
        state.errorMessage?.let { message ->
            Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        // Disabled while a sign-in runs, so a second tap cannot start another.
        Button(
            onClick = { viewModel.signIn(onLoginSuccess) },
            enabled = !state.isSigningIn,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The 20 dp spinner replaces the label while signing in, so the button keeps its place
            // in the column.
            if (state.isSigningIn) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("Sign in")
            }
        }
    }
}
