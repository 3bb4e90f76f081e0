/*
 * Checks the Home screen after sign-in: the header name, setting and removing a profile photo
 * through the system picker, the unread dot on the notifications bell, the clocked-in state, and
 * which roles see Team. Picker results are delivered with Robolectric's activity shadow by
 * answering the last activity started for a result. Image bytes are served through the shadow
 * content resolver. HomeViewModel comes from the activity's ViewModelProvider, so the test can
 * wait on its UI state. The owner's stored photoUrl is read back through PersonRepository to
 * confirm that each change reached the data.
 */
package com.renvibex.engineer.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.addMember
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.TimesheetRepository
import com.renvibex.engineer.signInThroughUi
import com.renvibex.engineer.ui.home.HomeViewModel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the seeded owner's stored photo URL. The !! fails the test if that person record is
     * missing.
     */
    private fun ownerPhoto() = runBlocking { PersonRepository().getPerson("owner-uid")!!.photoUrl }

    @Test
    fun headerShowsNameSetsAndRemovesPhotoAndRaisesUnreadDot() {
        rule.signInThroughUi()
        rule.onNodeWithText("Sam Owner").assertIsDisplayed()
        rule.onNodeWithText("Team").assertIsDisplayed()

        // A picked image that can't be read sets no photo and lowers the busy overlay again.
        val home = ViewModelProvider(rule.activity)[HomeViewModel::class.java]
        // While no photo is set, the avatar shows the initial S. Tapping it opens the avatar menu.
        rule.onNodeWithText("S").performClick()
        rule.onNodeWithText("Choose profile photo").performClick()
        rule.waitForIdle()
        // The picker launch is read back from the shadow, and its intent is reused so
        // receiveResult answers that pending request.
        val unreadable = shadowOf(rule.activity).nextStartedActivityForResult
        // No stream is registered for this URI, so the app cannot read an image from it.
        shadowOf(rule.activity).receiveResult(unreadable.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/picker/0")))
        // Polls the busy flag for up to five seconds. It must fall back to false after the failed
        // read.
        rule.waitUntil(5_000) { !home.uiState.value.photoBusy }
        assertNull(ownerPhoto())

        // The avatar menu opens the system photo picker; its result becomes the photo.
        rule.onNodeWithText("S").performClick()
        rule.onNodeWithText("Choose profile photo").performClick()
        rule.waitForIdle()
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        // An 8x8 PNG encoded in memory gives the picker a readable image.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val uri = Uri.parse("content://media/picker/1")
        // The shadow content resolver now returns these bytes for the URI.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Waits until a node described as Profile photo replaces the initial.
        rule.waitUntil(5_000) { rule.onAllNodesWithContentDescription("Profile photo").fetchSemanticsNodes().isNotEmpty() }
        assertNotNull(ownerPhoto())

        rule.onNodeWithContentDescription("Profile photo").performClick()
        // Removing the photo brings back the initial and clears the stored URL.
        rule.onNodeWithText("Remove photo").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("S").assertIsDisplayed()
        assertNull(ownerPhoto())

        // The user's own post leaves the dot off; another user's raises it; opening the bell clears it.
        runBlocking { CommunityRepository().postNews("My own note", listOf("Mine"), null, "owner-uid", "Sam Owner") }
        rule.waitForIdle()
        rule.onNodeWithTag("unreadDot").assertDoesNotExist()
        // The same call under another uid must raise the dot.
        runBlocking { CommunityRepository().postNews("Depot closed", listOf("Use gate B"), null, "other-uid", "Alex") }
        rule.waitForIdle()
        rule.onNodeWithTag("unreadDot").assertExists()
        rule.onNodeWithContentDescription("Notifications").performClick()
        rule.waitForIdle()
        rule.onNodeWithTag("unreadDot").assertDoesNotExist()

        // A job clocked in on Timesheet gives the Timesheet action its ring back on Home.
        assertFalse(home.uiState.value.isClockedIn)
        // The job is written for today's date straight to the repository. isClockedIn is expected
        // to turn true only after the round trip through Timesheet and back to Home.
        runBlocking { TimesheetRepository().addJobEntry("owner-uid", LocalDate.now().toString(), "Site A") }
        rule.onNodeWithText("Timesheet").performClick()
        rule.onNodeWithText("Home").performClick()
        rule.waitForIdle()
        assertTrue(home.uiState.value.isClockedIn)
    }

    @Test
    fun teamShowsOnlyForOwnerOrOffice() {
        // Adds an engineer and an office account. Only the office account should see Team.
        addMember("eng@example.com", "eng-pass-1", "Eve Engineer", listOf("engineer"))
        addMember("office@example.com", "office-pass-1", "Olly Office", listOf("office"))
        rule.signInThroughUi("eng@example.com", "eng-pass-1")
        rule.onNodeWithText("Eve Engineer").assertIsDisplayed()
        rule.onNodeWithText("Team").assertDoesNotExist()

        // The first click hits the header's Sign out icon, found by its description. The second
        // hits the dialog's button with the same text.
        rule.onNodeWithContentDescription("Sign out").performClick()
        rule.onNodeWithText("Sign out").performClick()
        rule.waitForIdle()
        rule.signInThroughUi("office@example.com", "office-pass-1")
        rule.onNodeWithText("Olly Office").assertIsDisplayed()
        rule.onNodeWithText("Team").assertIsDisplayed()
    }
}
