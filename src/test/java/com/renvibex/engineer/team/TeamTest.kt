/*
 * Drives the Team screen as the seeded owner: adding a member and the invite that follows,
 * editing, password reset, the duplicate-email error, changing one's own password and the Team
 * Timesheets summary. Results are read back through PersonRepository, TimesheetRepository and
 * FirebaseAuth, so each UI action is confirmed in stored data. Started activities are read from
 * the application shadow. The click helper scrolls a node into view before clicking and then waits
 * for idle, because some target nodes start out of view.
 */
package com.renvibex.engineer.team

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.OWNER_EMAIL
import com.renvibex.engineer.OWNER_PASSWORD
import com.renvibex.engineer.addMember
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.TimesheetRepository
import com.renvibex.engineer.signInThroughUi
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeamTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the application is looked up each time it is used.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun openTeam() {
        rule.signInThroughUi()
        rule.onNodeWithText("Team").performClick()
        rule.waitForIdle()
    }

    private fun click(text: String) {
        rule.onNodeWithText(text).performScrollTo().performClick()
        rule.waitForIdle()
    }

    @Test
    fun addEditAndResetMember() {
        openTeam()
        // Text is matched exactly, so the leading space in this label is needed.
        click(" Add a Member")
        rule.onNodeWithText("Name").performTextInput("Pat Member")
        rule.onNodeWithText("Email").performTextInput("pat@example.com")
        rule.onNodeWithText("Mobile Number").performTextInput("07700 900123")
        // Clears earlier starts, so the next started activity read back is the invite chooser.
        shadowOf(app).clearNextStartedActivities()
        click("Add Member")

        // The record is keyed by the new account's uid; the one adding stays signed in.
        val pat = runBlocking { PersonRepository().getAllPeople() }.single { it.email == "pat@example.com" }
        // The form set no role, and the record is expected to hold the engineer role alone.
        assertEquals(listOf("Pat Member", "07700 900123", listOf("engineer")), listOf(pat.name, pat.mobile, pat.roles))
        // Adding a member leaves the owner signed in.
        assertEquals(OWNER_EMAIL, FirebaseAuth.getInstance().currentUser?.email)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val invite = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Hi Pat Member, you've been added"))
        // The mobile number entered on the form is passed as the invite's address extra.
        assertEquals("07700 900123", invite.getStringExtra("address"))

        click("Pat Member")
        // Matches the editable field holding the current name, not the list row with the same
        // text.
        rule.onNode(hasSetTextAction() and hasText("Pat Member")).performTextReplacement("Pat Renamed")
        click("Save Changes")
        // Read by the uid captured before the edit, which shows the rename updated the same
        // record.
        assertEquals("Pat Renamed", runBlocking { PersonRepository().getPerson(pat.id) }?.name)

        click("Pat Renamed")
        click("Reset password")
        rule.onNodeWithText("Password reset email sent to pat@example.com.").assertExists()
    }

    @Test
    fun addErrorWhenEmailInUse() {
        openTeam()
        click(" Add a Member")
        rule.onNodeWithText("Email").performTextInput(OWNER_EMAIL)
        // The owner's email is already taken, so adding fails and the error shows.
        click("Add Member")
        rule.onNodeWithText("Couldn't add that member — check the email isn't already in use.").assertExists()
    }

    @Test
    fun changeOwnPasswordNeedsSixCharactersAndWorksForNextSignIn() {
        openTeam()
        click(OWNER_EMAIL)
        val field = rule.onNodeWithText("New Password (min 6 characters)")
        // Five characters, one short of the minimum, so Change Password stays disabled.
        field.performScrollTo().performTextInput("abcde")
        rule.onNodeWithText("Change Password").assertIsNotEnabled()
        // The field shows its five characters masked, so it is found by five bullets and then
        // given a valid password.
        rule.onNode(hasSetTextAction() and hasText("•••••")).performTextReplacement("fresh-pass-2")
        rule.onNodeWithText("Change Password").assertIsEnabled()
        click("Change Password")
        rule.onNodeWithText("Password changed.").assertExists()

        val auth = AuthRepository()
        auth.signOut()
        // Signing in directly through the repository shows that the new password works.
        runBlocking { auth.signIn(OWNER_EMAIL, "fresh-pass-2") }
        assertEquals(OWNER_EMAIL, FirebaseAuth.getInstance().currentUser?.email)
        auth.signOut()
        // runCatching turns the failed sign-in into a Result, so the test can assert that the old
        // password no longer works.
        assertTrue(runCatching { runBlocking { auth.signIn(OWNER_EMAIL, OWNER_PASSWORD) } }.isFailure)
    }

    @Test
    fun teamTimesheetsShowMissingDaysAndCaughtUp() {
        val today = LocalDate.now()
        // Weekdays from this week's Monday up to today. On a Wednesday that is Mon, Tue, Wed. On a
        // weekend it is Monday to Friday.
        val week = generateSequence(today.with(DayOfWeek.MONDAY)) { it.plusDays(1) }
            .takeWhile { !it.isAfter(today) }
            .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
            .toList()
        val timesheets = TimesheetRepository()
        runBlocking {
            val ada = addMember("ada@example.com", "ada-pass-1", "Ada Done", listOf("engineer"))
            // Ada logs every weekday so far, so she is caught up.
            week.forEach { timesheets.addJobEntry(ada, it.toString(), "S1") }
            val bo = addMember("bo@example.com", "bo-pass-1", "Bo Behind", listOf("engineer"))
            // Today minus seven days falls in last week, so every day in week is missing for Bo.
            timesheets.addJobEntry(bo, today.minusDays(7).toString(), "S2")
            val cy = addMember("cy@example.com", "cy-pass-1", "Cy Gone", listOf("engineer"))
            // Updated with false as the last argument. Cy must then be left out of the list as
            // inactive.
            PersonRepository().updatePerson(cy, "cy@example.com", "Cy Gone", null, listOf("engineer"), false)
        }
        openTeam()
        click("Timesheets")

        rule.onNodeWithText("Team Timesheets").assertExists()
        rule.onNodeWithText("Ada Done").assertExists()
        // week.last() is the latest weekday so far, shown in LocalDate's ISO form.
        rule.onNodeWithText("Last logged ${week.last()}").assertExists()
        rule.onNodeWithText("All caught up").assertExists()
        rule.onNodeWithText("Bo Behind").assertExists()
        rule.onNodeWithText("Last logged ${today.minusDays(7)}").assertExists()
        // Short day names in the default locale, joined with commas. For example, on a Wednesday
        // in English this gives "Mon, Tue, Wed".
        val missing = week.joinToString(", ") { it.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()) }
        rule.onNodeWithText("Missing: $missing").assertExists()
        // Inactive engineers and the owner (no engineer role) are left out.
        rule.onNodeWithText("Cy Gone").assertDoesNotExist()
        // The owner's name appears once, in the greeting, because the owner has no engineer role.
        rule.onAllNodesWithText("Sam Owner").assertCountEquals(1) // the greeting only

        // Opened again, the screen shows an engineer added since the first open.
        addMember("di@example.com", "di-pass-1", "Di New", listOf("engineer"))
        // Going back and opening Timesheets again must load people added since the first open.
        rule.onNodeWithContentDescription("Back").performClick()
        click("Timesheets")
        rule.onNodeWithText("Di New").assertExists()
    }
}
