/*
 * Tests for community updates. One test posts, opens, edits and deletes a post through the UI. One
 * calls the view model directly to check that blank input posts nothing. One checks who sees Edit
 * and Delete. stored() reads every newsPosts document straight from Firestore, so assertions check
 * the persisted title, bullets and video id rather than only the screen. webViews finds the
 * embedded player, which lives in the view tree rather than in Compose semantics.
 */
package com.renvibex.engineer.updates

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.firestore.FirebaseFirestore
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.OWNER_EMAIL
import com.renvibex.engineer.OWNER_PASSWORD
import com.renvibex.engineer.addMember
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.model.NewsPost
import com.renvibex.engineer.signInThroughUi
import com.renvibex.engineer.ui.updates.CommunityUpdatesViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdatesTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Blocks until the read completes. The !! fails the test if a document cannot map to NewsPost.
     */
    private fun stored() = runBlocking {
        FirebaseFirestore.getInstance().collection("newsPosts").get().await().documents.map { it.toObject(NewsPost::class.java)!! }
    }

    /**
     * Waits for the UI to go idle after the click, so the next query sees the updated screen.
     */
    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    /**
     * Walks ViewGroups depth-first and collects every WebView found.
     */
    private fun webViews(view: View): List<WebView> = when (view) {
        is WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun postOpenEditDelete() {
        rule.signInThroughUi()
        click(" Post an Update")
        rule.onNodeWithText("Update title").performTextInput("Site induction")
        // Lines are trimmed and blank ones dropped, so this body gives exactly two bullets.
        rule.onNodeWithText("Add details for this update").performTextInput("Bring PPE\n\n  Sign the register \n")
        // A short link with a query string. Only the 11-character id is stored, and t=3 is
        // dropped.
        rule.onNodeWithText("YouTube URL").performTextInput("https://youtu.be/abcDEF12345?t=3")
        click("Post")
        assertEquals(listOf("Bring PPE", "Sign the register"), stored().single().bullets)
        assertEquals("abcDEF12345", stored().single().videoId)
        rule.onNodeWithText("Watch video").assertIsDisplayed()

        click("Site induction")
        rule.onNodeWithText("• Sign the register").assertIsDisplayed()
        // The detail screen embeds the id's embed URL. single() fails unless there is exactly one
        // WebView.
        assertEquals("https://www.youtube.com/embed/abcDEF12345", webViews(rule.activity.window.decorView).single().url)

        // The author edits in place: the form comes prefilled and Save Changes updates the post.
        rule.onNodeWithContentDescription("Edit").performClick()
        // Requiring a set-text action picks the editable title field, not the heading with the
        // same text.
        rule.onNode(hasText("Site induction") and hasSetTextAction()).performTextReplacement("Site induction v2")
        click("Save Changes")
        assertEquals(listOf("Site induction v2"), stored().map { it.title })
        // Saving an edit keeps the video id.
        assertEquals("abcDEF12345", stored().single().videoId)

        click("Site induction v2")
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("No updates yet.").assertIsDisplayed()
        assertTrue(stored().isEmpty())
    }

    @Test
    fun blankTitleOrBlankLinesPostNothing() {
        runBlocking { AuthRepository().signIn(OWNER_EMAIL, OWNER_PASSWORD) }
        // Used without UI. The sign-in above gives it a current user when submit runs.
        val model = CommunityUpdatesViewModel()
        model.setTitle("  ")
        model.setBodyText("Real point")
        model.submit()
        model.setTitle("Title")
        // A body of only blank lines counts as empty, as a blank title does above.
        model.setBodyText("\n   \n")
        model.submit()
        assertTrue(stored().isEmpty())
        model.setBodyText("Real point")
        model.submit()
        assertEquals(1, stored().size)
    }

    @Test
    fun authorEditsOwnerOrAuthorDeletes() {
        // addMember returns the engineer's uid, used below as the author of the second post.
        val eng = addMember("eng@example.com", "eng-pass-1", "Eve Engineer", listOf("engineer"))
        runBlocking {
            CommunityRepository().postNews("Owner news", listOf("a"), null, "owner-uid", "Sam Owner")
            CommunityRepository().postNews("Eve news", listOf("b"), null, eng, "Eve Engineer")
        }
        rule.signInThroughUi("eng@example.com", "eng-pass-1")
        click("Owner news")
        // Someone who is neither the author nor the owner gets neither action.
        rule.onNodeWithContentDescription("Edit").assertDoesNotExist()
        rule.onNodeWithContentDescription("Delete").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        click("Eve news")
        rule.onNodeWithContentDescription("Edit").assertIsDisplayed()
        rule.onNodeWithContentDescription("Delete").assertIsDisplayed()

        // The owner may delete another's post but not edit it.
        rule.onNodeWithContentDescription("Back").performClick()
        // The icon is tapped first, and then the Sign out text.
        rule.onNodeWithContentDescription("Sign out").performClick()
        click("Sign out")
        // The default credentials sign in as the owner.
        rule.signInThroughUi()
        click("Eve news")
        rule.onNodeWithContentDescription("Edit").assertDoesNotExist()
        rule.onNodeWithContentDescription("Delete").assertIsDisplayed()
    }
}
