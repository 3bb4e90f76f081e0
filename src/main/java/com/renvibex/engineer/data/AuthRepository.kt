/*
 * Wraps FirebaseAuth for signing in and out, password reset and change, and creating member
 * accounts. The suspend methods await Firebase tasks, so a failed task reaches the caller as a
 * thrown exception.
 */
package com.renvibex.engineer.data

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

class AuthRepository(private val auth: FirebaseAuth = FirebaseAuth.getInstance()) {
    /**
     * Returns null when nobody is signed in, and AppRoot uses that to choose its first screen.
     */
    fun getCurrentUserId(): String? = auth.currentUser?.uid

    suspend fun signIn(email: String, password: String) {
        auth.signInWithEmailAndPassword(email, password).await()
    }

    fun signOut() {
        auth.signOut()
    }

    suspend fun sendPasswordResetEmail(email: String) {
        auth.sendPasswordResetEmail(email).await()
    }

    suspend fun updatePassword(newPassword: String) {
        val user = auth.currentUser ?: throw IllegalStateException("Not signed in")
        user.updatePassword(newPassword).await()
    }

    // Creates the account through a secondary FirebaseApp so the primary auth session is left as it is.
    suspend fun createMemberAccount(email: String, tempPassword: String): String {
        val primaryApp = FirebaseApp.getInstance()
        // The named app is looked up first because initializing an existing name throws. Repeated
        // calls therefore reuse one secondary instance built with the primary's options.
        val secondaryApp = FirebaseApp.getApps(primaryApp.applicationContext)
            .firstOrNull { it.name == SECONDARY_APP_NAME }
            ?: FirebaseApp.initializeApp(primaryApp.applicationContext, primaryApp.options, SECONDARY_APP_NAME)

        val secondaryAuth = FirebaseAuth.getInstance(secondaryApp)
        val user = secondaryAuth.createUserWithEmailAndPassword(email, tempPassword).await().user
        val uid = user?.uid ?: throw IllegalStateException("Account created but no UID returned")
        // This clears the new user's session on the secondary instance, leaving only the returned
        // UID.
        secondaryAuth.signOut()
        return uid
    }

    private companion object {
        const val SECONDARY_APP_NAME = "MemberProvisioning"
    }
}
