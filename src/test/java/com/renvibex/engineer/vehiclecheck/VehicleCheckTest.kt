/*
 * UI tests of the daily vehicle check. The first test fills in registration and mileage, marks
 * bodywork defective, adds a note and a photo, and submits. It then checks the stored
 * VehicleCheck, the already-submitted notice, and that a fresh sign-in reloads the form from
 * storage. The second test checks that a defect needs both a note and a photo before Submit is
 * enabled. The photo arrives through a recorded picker result, and the test waits until the screen
 * counts it.
 */
package com.renvibex.engineer.vehiclecheck

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.google.firebase.firestore.FirebaseFirestore
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.data.model.VehicleCheck
import com.renvibex.engineer.signInThroughUi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VehicleCheckTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val notice = "You've already submitted a vehicle check today."

    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * Scrolling first makes sure the button is composed, so the text lookup finds it.
     */
    private fun submitButton() = scrollTo("Submit Vehicle Check").let { rule.onNodeWithText("Submit Vehicle Check") }

    private fun openVehicleCheck() {
        rule.onNodeWithText("Vehicle").performClick()
        rule.waitForIdle()
    }

    /** Fills in the details and marks the first item (bodywork) defective. */
    private fun fillInWithDefect() {
        rule.signInThroughUi()
        openVehicleCheck()
        // Typed in lower case with a space; it is stored upper-cased as "AB12 CDE".
        rule.onNodeWithText("Vehicle Registration *").performTextInput("ab12 cde")
        // Stored as digits only: "12345".
        rule.onNodeWithText("Mileage *").performTextInput("12,345 mi")
        // The first Defective option belongs to the first item, which is bodywork. It is scrolled
        // into view before the tap.
        rule.onAllNodesWithText("Defective").onFirst().performScrollTo().performClick()
    }

    /** Picks a photo through the system picker's result, as the Add Photo button's callback gets it. */
    private fun addPhoto() {
        scrollTo("Add Photo (required)")
        rule.onNodeWithText("Add Photo (required)").performClick()
        // A real PNG file in the cache dir, handed back as a file uri.
        val photo = File(rule.activity.cacheDir, "dent.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = shadowOf(rule.activity)
        // The Add Photo tap was only recorded, so the picker's result is returned as the callback
        // would get it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Waits up to 5 s for the photo counter, which shows once the image has been read.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("(1/8)", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun typeNote() = rule.onNodeWithText("Describe the defect *").performTextInput("Dent on rear door")

    @Test
    fun submitStoresDefectShowsNoticeAndPrefillsNextOpen() {
        fillInWithDefect()
        typeNote()
        addPhoto()
        // The message hides itself after 1.5 s, so the clock is held while the list (shifted by
        // the notice above) is swiped back to its end.
        val submit = submitButton()
        // Pausing the clock keeps the 1.5 s message alive. Only 600 ms pass before the assertion.
        rule.mainClock.autoAdvance = false
        submit.performClick()
        rule.mainClock.advanceTimeBy(100)
        rule.onNode(hasScrollToNodeAction()).performTouchInput { swipeUp() }
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Vehicle check submitted").assertExists()
        rule.mainClock.autoAdvance = true

        val stored = runBlocking { FirebaseFirestore.getInstance().collection("vehicleChecks").get().await() }
            .documents.single().toObject(VehicleCheck::class.java)!!
        assertTrue(stored.hasDefect)
        assertEquals("AB12 CDE" to "12345", stored.vehicleReg to stored.mileage)
        // 32 results are stored, one per checklist item.
        assertEquals(32, stored.results.size)
        // single() also fails if any other item was stored as not ok.
        val bodywork = stored.results.single { !it.ok }
        assertEquals("bodywork" to "Dent on rear door", bodywork.key to bodywork.note)
        assertEquals(1, bodywork.photoUrls.size)
        // Fails unless the notice is in the list.
        scrollTo(notice)

        // A fresh sign-in gets fresh view models, so the form loads from the stored check.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithContentDescription("Sign out").performClick()
        // Matches the confirming Sign out text without regard to case.
        rule.onNodeWithText("Sign out", ignoreCase = true).performClick()
        rule.waitForIdle()
        rule.signInThroughUi()
        openVehicleCheck()
        rule.onNodeWithText(notice).assertExists()
        // The registration is prefilled from the stored check in its stored upper-case form.
        rule.onNodeWithText("AB12 CDE").assertExists()
    }

    @Test
    fun defectNeedsNoteAndPhotoBeforeSubmit() {
        fillInWithDefect()
        // A defect with neither note nor photo cannot be submitted.
        submitButton().assertIsNotEnabled()
        addPhoto()
        // A photo alone is not enough.
        submitButton().assertIsNotEnabled()
        scrollTo("Describe the defect *")
        typeNote()
        // Note and photo together enable Submit.
        submitButton().assertIsEnabled()
        scrollTo("Describe the defect *")
        // Removing the only photo disables Submit again.
        rule.onNodeWithContentDescription("Remove photo").performClick()
        submitButton().assertIsNotEnabled()
    }
}
