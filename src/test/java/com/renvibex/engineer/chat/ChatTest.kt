/*
 * Drives the chat screens of MainActivity under Robolectric: creating a group, sending and
 * deleting messages, managing members, and the limits on blank input and on who may delete what.
 * Each test starts from a freshly seeded Firebase app through FreshFirebaseRule, which must run
 * before the compose rule. UI steps go through small helpers that click and then wait for idle.
 * CommunityRepository is read directly to confirm what each UI action changed. Some data is
 * written straight through the repository, such as a message sent as another member, and is then
 * acted on in the UI, so the open screen must pick it up without being reopened.
 */
package com.renvibex.engineer.chat

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.addMember
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.signInThroughUi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Order 0 makes the fresh Firebase app and test WorkManager exist before the compose rule
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Lazy, so the repository is built inside a test after FreshFirebaseRule has set up the
     * default app. An eager field would be built when JUnit creates the class, which happens
     * before any rule runs.
     */
    private val repo by lazy { CommunityRepository() }

    /**
     * Takes only the first emission of the channel flow, so it gives the names as they stand at
     * that moment. An empty list means the user belongs to no channel.
     */
    private fun channelsOf(uid: String) = runBlocking { repo.observeChannels(uid).first().map { it.name } }

    /**
     * With substring = true, a label matches when the node's text only contains the given text.
     */
    private fun click(text: String, substring: Boolean = false) {
        rule.onNodeWithText(text, substring = substring).performClick()
        rule.waitForIdle()
    }

    private fun clickIcon(description: String) {
        rule.onNodeWithContentDescription(description).performClick()
        rule.waitForIdle()
    }

    /**
     * Targets the one editable node on the open chat, so exactly one text field must be on screen.
     * Send is clicked even for blank text, so a test can check that nothing is sent.
     */
    private fun send(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
        clickIcon("Send")
    }

    /** Signs in as the owner and creates the group "Site crew", which opens. */
    private fun signInAndCreateSiteCrew() {
        rule.signInThroughUi()
        click("Chat")
        click("New Chat Group", substring = true)
        rule.onNodeWithText("Group name *").performTextInput("Site crew")
        click("Create & Open")
    }

    @Test
    fun createSendDeleteAndManageMembers() {
        // Alex is added before sign-in, so he already exists as a person the owner can add from
        // Manage members.
        val alex = addMember("alex@example.com", "alex-pass-1", "Alex Driver", listOf("engineer"))
        signInAndCreateSiteCrew()

        // The new group is open, with its creator as admin.
        send("Hello team")
        // The sent message is shown with its sender's name, here the seeded owner's.
        rule.onNodeWithText("Sam Owner").assertExists()
        clickIcon("Delete message")
        rule.onNodeWithText("Hello team").assertDoesNotExist()

        clickIcon("Manage members")
        // onNodeWithContentDescription needs exactly one match, so this relies on Alex being the
        // only person who can still be added.
        clickIcon("Add")
        assertEquals(listOf("Site crew"), channelsOf(alex))
        // As admin, the creator may delete another member's message too.
        runBlocking { repo.sendMessage(repo.observeChannels(alex).first().single().id, "From Alex", alex, "Alex Driver") }
        // Only Alex's message is left, so the single Delete message icon belongs to it.
        clickIcon("Delete message")
        rule.onNodeWithText("From Alex").assertDoesNotExist()
        // Removing Alex takes the group off his channel list, which the empty result next
        // confirms.
        clickIcon("Remove")
        assertEquals(emptyList<String>(), channelsOf(alex))

        // After leaving the chat, the group is still listed for its creator.
        clickIcon("Back to chats")
        rule.onNodeWithText("Site crew").assertExists()
    }

    @Test
    fun longMemberListScrollsSoTheLastPersonCanBeAdded() {
        // Seventeen extra engineers make the member panel taller than the screen, so the last Add
        // icon starts out of view.
        runBlocking { for (i in 1..17) PersonRepository().createPerson("p$i", "p$i@example.com", "Person $i", null, listOf("engineer")) }
        signInAndCreateSiteCrew()
        clickIcon("Manage members")

        // performScrollTo brings the last Add icon into view, which checks that the panel scrolls
        // far enough to reach it.
        rule.onAllNodesWithContentDescription("Add").onLast().performScrollTo().performClick()
        rule.waitForIdle()
        // Exactly one Remove icon shows, matching the one person just added.
        rule.onAllNodesWithContentDescription("Remove").assertCountEquals(1)
        // Two members: the creator, with the seeded owner's uid, and the person just added.
        assertEquals(2, runBlocking { repo.observeChannels("owner-uid").first().single().members.size })
        // The message field stays on screen below the panel.
        rule.onNode(hasSetTextAction()).assertIsDisplayed()
    }

    @Test
    fun blankInputSendsNothingAndMembersDeleteOnlyTheirOwn() {
        val alex = addMember("alex@example.com", "alex-pass-1", "Alex Driver", listOf("engineer"))
        rule.signInThroughUi()
        // The uid is read after the UI sign-in, so the channel below can include the signed-in
        // user.
        val me = AuthRepository().getCurrentUserId()!!
        // Alex's group, with the signed-in owner as a plain member.
        val depot = runBlocking {
            // Created by Alex, so the owner joins only as a plain member. createChannel returns
            // the id that the calls below and the later message count use.
            repo.createChannel("Depot", null, alex).also {
                repo.addChannelMember(it, me)
                repo.sendMessage(it, "From Alex", alex, "Alex Driver")
            }
        }
        click("Chat")
        click("New Chat Group", substring = true)
        // Three spaces count as blank. The create button stays disabled, and no second channel
        // appears for the owner.
        rule.onNodeWithText("Group name *").performTextInput("   ")
        rule.onNodeWithText("Create & Open").assertIsNotEnabled()
        assertEquals(listOf("Depot"), channelsOf(me))

        click("Depot")
        // A plain member gets no Manage members action.
        rule.onNodeWithContentDescription("Manage members").assertDoesNotExist()
        send("   ")
        // The blank send left the count at one, Alex's message only.
        assertEquals(1, runBlocking { repo.observeMessages(depot).first().size })
        send("From Sam")
        // Of the two messages, only the owner's own one offers Delete.
        rule.onAllNodesWithContentDescription("Delete message").assertCountEquals(1)
        clickIcon("Delete message")
        rule.onNodeWithText("From Sam").assertDoesNotExist()
        rule.onNodeWithText("From Alex").assertExists()
    }
}
