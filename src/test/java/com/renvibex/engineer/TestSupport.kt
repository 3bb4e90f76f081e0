package com.renvibex.engineer

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.FirebaseApp
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.PersonRepository
import kotlinx.coroutines.runBlocking
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** The owner account seeded by stubs/ (see README). */
const val OWNER_EMAIL = "owner@example.com"
const val OWNER_PASSWORD = "owner-pass-1"

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Gives each test a fresh default FirebaseApp, so the in-memory Auth and Firestore stand-ins
 * start again from their seed, and a synchronous test WorkManager for this test's application.
 * Order it before the compose rule: `@get:Rule(order = 0)`.
 */
class FreshFirebaseRule : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            FirebaseApp.clearInstancesForTest()
            val context = ApplicationProvider.getApplicationContext<Context>()
            FirebaseApp.initializeApp(context)
            WorkManagerTestInitHelper.initializeTestWorkManager(
                context, Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
            )
            base.evaluate()
        }
    }
}

/** Signs in through the app's own sign-in screen and waits for Home. */
fun AndroidComposeTestRule<*, out ComponentActivity>.signInThroughUi(
    email: String = OWNER_EMAIL,
    password: String = OWNER_PASSWORD,
) {
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
    waitForIdle()
}

/** Adds an account and its person record the way Team does; returns the new uid. */
fun addMember(email: String, password: String, name: String, roles: List<String>): String = runBlocking {
    val uid = AuthRepository().createMemberAccount(email, password)
    PersonRepository().createPerson(uid, email, name, null, roles)
    uid
}
