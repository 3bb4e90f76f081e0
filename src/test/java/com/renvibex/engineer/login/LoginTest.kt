/*
 * Walks the sign-in screen through refusing an empty form, refusing a wrong password, a good
 * sign-in and signing out from Home. After each step it checks both the visible message and
 * AuthRepository's current user id. The same fields are reused between attempts, so the retry
 * replaces the password instead of typing after it.
 */
package com.renvibex.engineer.login

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.OWNER_PASSWORD
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.signInThroughUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun refusesEmptyAndWrongThenSignsInAndOut() {
        // Starts on sign-in; an empty field is refused before the auth call.
        rule.onNodeWithText("GraftLync").assertIsDisplayed()
        // Clicked with both fields empty. The validation message shows, and no user is signed in.
        rule.onNodeWithText("Sign in").performClick()
        rule.onNodeWithText("Enter both email and password.").assertIsDisplayed()
        assertNull(AuthRepository().getCurrentUserId())

        // A wrong password shows the auth error and stays on sign-in.
        rule.signInThroughUi(password = "wrong-pass")
        rule.onNodeWithText("The email address or password is incorrect.").assertIsDisplayed()
        assertNull(AuthRepository().getCurrentUserId())

        // performTextReplacement overwrites the wrong password still in the field.
        // performTextInput would append to it.
        rule.onNodeWithText("Password").performTextReplacement(OWNER_PASSWORD)
        rule.onNodeWithText("Sign in").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Sam Owner").assertIsDisplayed()
        // This is the seeded owner's uid, which the other tests use directly as owner-uid.
        assertEquals("owner-uid", AuthRepository().getCurrentUserId())

        // Sign out through Home's dialog returns to sign-in with the fields empty.
        rule.onNodeWithContentDescription("Sign out").performClick()
        rule.onNodeWithText("Sign out?").assertIsDisplayed()
        // This hits the dialog's confirm button. The Sign out icon is matched by content
        // description, not by text, so it is not matched here.
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Sign in").assertIsDisplayed()
        assertNull(AuthRepository().getCurrentUserId())
    }
}
