// Stand-in for Firebase Authentication (firebase-auth is not served here): a plain sign-in
// service holding email/password accounts in memory, seeded from seed/accounts.json (the first
// owner). Only the members the app calls. Every call returns an already-completed Task.
//
// Accounts belong to the project, so the default app and a secondary app (AuthRepository's
// "MemberProvisioning") see the same accounts; the signed-in user belongs to each FirebaseAuth
// instance, one per FirebaseApp object. A new default FirebaseApp object (FirebaseApp
// .clearInstancesForTest() + initializeApp) starts again from the seed.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseException
import com.google.gson.Gson
import java.util.IdentityHashMap
import java.util.UUID

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    private val accounts: MutableList<Account>,
) {
    /** The new password is required at the next sign-in; fewer than 6 characters is refused. */
    fun updatePassword(newPassword: String): Task<Void> {
        weakPassword(newPassword)?.let { return Tasks.forException(it) }
        synchronized(accounts) { accounts.first { it.uid == uid }.password = newPassword }
        return Tasks.forResult(null)
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor(private val accounts: MutableList<Account>) {
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email.isBlank() || password.isEmpty()) return failed("Enter your email and password.")
        val account = synchronized(accounts) { find(email)?.takeIf { it.password == password } }
            ?: return failed("The email address or password is incorrect.")
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    /** Creates the account and, like the real service, signs it in on this instance. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (!email.contains('@')) return failed("The email address is badly formatted.")
        weakPassword(password)?.let { return Tasks.forException(it) }
        val account = synchronized(accounts) {
            if (find(email) != null) return failed("The email address is already in use by another account.")
            Account(UUID.randomUUID().toString().replace("-", "").take(28), email.trim(), password)
                .also { accounts += it }
        }
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    fun signOut() {
        currentUser = null
    }

    /** Succeeds for a known email and fails for an unknown one; no mail is sent. */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        synchronized(accounts) { find(email) } ?: return failed("There is no user record corresponding to this email.")
        return Tasks.forResult(null)
    }

    private fun find(email: String) = accounts.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun signIn(account: Account) = FirebaseUser(account.uid, account.email, accounts).also { currentUser = it }

    companion object {
        private var defaultApp: FirebaseApp? = null
        private var accounts = mutableListOf<Account>()
        private val instances = IdentityHashMap<FirebaseApp, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = getInstance(FirebaseApp.getInstance())

        @JvmStatic
        @Synchronized
        fun getInstance(app: FirebaseApp): FirebaseAuth {
            // A secondary app shares the accounts of the current default app.
            val root = if (app.isDefaultApp) app else FirebaseApp.getApps(app.applicationContext).firstOrNull { it.isDefaultApp } ?: app
            if (root !== defaultApp) {
                defaultApp = root
                accounts = seedAccounts()
                instances.clear()
            }
            return instances.getOrPut(app) { FirebaseAuth(accounts) }
        }

        private fun seedAccounts(): MutableList<Account> =
            FirebaseAuth::class.java.classLoader!!.getResourceAsStream("seed/accounts.json")!!.reader().use {
                Gson().fromJson(it, Array<Account>::class.java).toMutableList()
            }
    }
}

internal class Account(val uid: String, val email: String, var password: String)

private fun weakPassword(password: String) =
    if (password.length < 6) FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]") else null

private fun <T> failed(message: String): Task<T> = Tasks.forException(FirebaseException(message))
