/*
 * Exercises the Manuals tab: creating a manual with steps, a photo and a PDF attachment, opening
 * the attachment, editing, deleting, and the size and count limits on attachments. Files come in
 * two ways. One is the picker flow, answered with Robolectric's activity shadow and a temp file.
 * The other is a direct call to TrainingManualsViewModel.addAttachment, the same call the document
 * picker's callback makes. The form scrolls, so find() scrolls the scrollable container to a
 * matcher before acting. Waits poll the view model state or the semantics tree for up to five
 * seconds.
 */
package com.renvibex.engineer.manuals

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.signInThroughUi
import com.renvibex.engineer.ui.manuals.TrainingManualsViewModel
import com.renvibex.engineer.util.PickedDocument
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrainingManualsTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Signs in as the owner, opens Home's Manuals tab and the add form; returns the screen's view model. */
    private fun openForm(): TrainingManualsViewModel {
        rule.signInThroughUi()
        rule.onNodeWithText("Manuals").performClick()
        rule.onNodeWithText("Add Manual", substring = true).performClick()
        return ViewModelProvider(rule.activity)[TrainingManualsViewModel::class.java]
    }

    /**
     * Scrolls the container until a matching node exists, then scrolls that node itself into view.
     * Exactly one node may offer scroll-to-node.
     */
    private fun find(matcher: SemanticsMatcher) =
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher).let { rule.onNode(matcher).performScrollTo() }

    private fun text(text: String, substring: Boolean = false) = find(hasText(text, substring))

    /** Answers the picker just launched with [file], as the system picker would. */
    private fun pick(file: File) {
        val activity = shadowOf(rule.activity)
        // Reuses the pending launch intent, so the result goes to the picker that was just
        // started.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * A small PDF given as a data URI, with a declared size of 4 bytes.
     */
    private fun pdf(name: String) = PickedDocument(name, "application/pdf", 4, "data:application/pdf;base64,JVBERg==")

    /** Waits for [done] while the main looper runs what the attachment's opening posts to it. */
    private fun waitOnMain(done: () -> Boolean) = rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun addOpenAttachmentEditAndDeleteManual() {
        val model = openForm()
        text("Title").performTextInput("Fit a pump")
        // Blank lines and surrounding spaces are expected to be dropped, leaving the two steps
        // shown numbered after posting.
        text("List the steps", substring = true).performTextInput("Isolate\n\n Fit ")
        text("Add Photo", substring = true).performClick()
        // A 40x30 PNG written to a temp file and returned as the picker's result.
        pick(File.createTempFile("pump", ".png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        })
        // Waits until the photo has been read into state before posting.
        rule.waitUntil(5_000) { model.uiState.value.photos.size == 1 }
        // The document picker's callback hands its read file to addAttachment.
        model.addAttachment(pdf("guide.pdf"))
        text("Post").performClick()
        // The form closes once the save completes.
        rule.waitUntil(5_000) { !model.uiState.value.showForm }

        text("Fit a pump").performClick()
        rule.onNodeWithText("1. Isolate").assertExists()
        rule.onNodeWithText("2. Fit").assertExists()
        rule.onNodeWithContentDescription("Manual photo").assertExists()
        val activity = shadowOf(rule.activity)
        // Drains every activity started so far, so the next one found is the viewer.
        while (activity.nextStartedActivity != null) Unit
        text("guide.pdf").performClick()
        waitOnMain { activity.peekNextStartedActivity() != null }
        val viewer = activity.nextStartedActivity
        // Action and MIME type are paired, so one assert checks both.
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)
        // The viewer's URI must read back the attachment's bytes, compared here as text.
        assertEquals("%PDF", rule.activity.contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
        // With no viewer app installed for the type, the app stays up and says why.
        shadowOf(rule.activity.application).checkActivities(true)
        text("guide.pdf").performClick()
        waitOnMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No installed app can open guide.pdf", ShadowToast.getTextOfLatestToast())

        find(hasContentDescription("Edit manual")).performClick()
        find(hasContentDescription("Remove guide.pdf")).performClick()
        text("Save").performClick()
        rule.waitUntil(5_000) { !model.uiState.value.showForm }
        // single() requires exactly one manual in state.
        val saved = model.uiState.value.manuals.single()
        // After the edit, the steps keep their trimmed text, and removing the PDF leaves no
        // attachments.
        assertEquals(listOf("Isolate", "Fit") to emptyList<Any>(), saved.steps to saved.attachments)

        find(hasContentDescription("Delete manual")).performClick()
        // Deleting the only manual brings back the empty-list message.
        rule.waitUntil(5_000) { shows("No manuals added yet.") }
    }

    @Test
    fun oversizeFileAndSixthAttachmentAreRefused() {
        val model = openForm()
        text("Attach PDF", substring = true).performClick()
        // 700 KiB of zeros, larger than the limit in the message.
        pick(File.createTempFile("big", ".pdf").apply { writeBytes(ByteArray(700 * 1024)) })
        rule.waitUntil(5_000) { shows("Couldn't attach that file — must be under ~650KB.") }

        // The sixth call is refused, which leaves five pending and shows the limit message.
        repeat(6) { model.addAttachment(pdf("part$it.pdf")) }
        text("Max 5 attachments per manual.").assertExists()
        assertEquals(5, model.uiState.value.pendingAttachments.size)
    }
}
