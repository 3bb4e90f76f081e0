/*
 * Starts the engineer app: onCreate sets up timesheet reminders, then composes the themed AppRoot.
 * AppRoot shows LoginScreen or MainScaffold based on a remembered login flag. MainScaffold keeps
 * the selected BottomDestination and composes one section at a time, and HomeScreen's callbacks
 * switch between sections. Timesheet and Vehicle Check add their own back navigation, and
 * Timesheet has a summary-to-detail step with three sub-tabs that share a selected date.
 */
package com.renvibex.engineer

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.notifications.createTimesheetReminderChannel
import com.renvibex.engineer.notifications.scheduleTimesheetReminders
import com.renvibex.engineer.ui.chat.ChatScreen
import com.renvibex.engineer.ui.components.LogoWatermark
import com.renvibex.engineer.ui.expenses.ExpensesOverviewScreen
import com.renvibex.engineer.ui.home.HomeScreen
import com.renvibex.engineer.ui.login.LoginScreen
import com.renvibex.engineer.ui.theme.EngineerTechToolsTheme
import com.renvibex.engineer.ui.timesheet.LogTimeScreen
import com.renvibex.engineer.ui.timesheet.TimesheetSummaryScreen
import com.renvibex.engineer.ui.tracking.TrackingScreen
import com.renvibex.engineer.ui.vehiclecheck.VehicleCheckScreen
import java.time.LocalDate

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both are safe on every launch: the channel is idempotent and the work is kept if queued.
        createTimesheetReminderChannel(this)
        scheduleTimesheetReminders(this)
        setContent { EngineerPwaApp() }
    }
}

@Composable
fun EngineerPwaApp() {
    EngineerTechToolsTheme {
        AppRoot()
    }
}

@Composable
fun AppRoot() {
    // The flag is seeded once from whether Firebase has a current user, so a live session skips
    // login. After that it changes only through the two callbacks below, not through Firebase.
    val isLoggedIn = remember {
        mutableStateOf(AuthRepository().getCurrentUserId() != null)
    }

    // Read here during composition so the sign-out callback, which runs later outside composition,
    // can still reach the store.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current

    if (isLoggedIn.value) {
        // The owner's ViewModelStore is cleared before the flag flips, so view models from the
        // signed-in screens are discarded and rebuilt for the next user. A null owner skips the
        // clear.
        MainScaffold(
            onSignedOut = {
                viewModelStoreOwner?.viewModelStore?.clear()
                isLoggedIn.value = false
            }
        )
    } else {
        // Login only flips the flag. MainScaffold then starts fresh, because its remembered state
        // was dropped when it left composition.
        LoginScreen(onLoginSuccess = { isLoggedIn.value = true })
    }
}

@Composable
private fun MainScaffold(onSignedOut: () -> Unit) {
    // This is plain remember, so the section resets to HOME whenever MainScaffold re-enters
    // composition, for example after sign-out and a new login.
    val selectedTab = remember { mutableStateOf(BottomDestination.HOME) }
    // Increment to signal HomeScreen to pop its detail view back to the list
    val homeResetSignal = remember { mutableIntStateOf(0) }

    Scaffold(
        bottomBar = {
            NavigationBar {
                // The bar holds only this item, so the other sections are reached through
                // HomeScreen's callbacks. Each tap bumps the counter even when Home is already
                // selected, so from 0 it goes to 1 and then 2, and HomeScreen sees a new resetKey
                // every time.
                NavigationBarItem(
                    selected = selectedTab.value == BottomDestination.HOME,
                    onClick = {
                        selectedTab.value = BottomDestination.HOME
                        // Tapping Home always resets the home screen
                        homeResetSignal.intValue++
                    },
                    icon = {
                        Icon(
                            imageVector = Icons.Filled.Home,
                            contentDescription = "Home"
                        )
                    },
                    label = { Text("Home") }
                )
            }
        }
    ) { innerPadding ->
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {
            // Switching away disposes a section's remembered state, so returning to Timesheet
            // reopens on its summary.
            when (selectedTab.value) {
                BottomDestination.HOME -> HomeScreen(
                    onSignedOut = onSignedOut,
                    onOpenTimesheet = { selectedTab.value = BottomDestination.TIMESHEET },
                    onOpenChat = { selectedTab.value = BottomDestination.CHAT },
                    onOpenVehicleCheck = {
                        selectedTab.value = BottomDestination.VEHICLE_CHECK
                    },
                    resetKey = homeResetSignal.intValue
                )
                BottomDestination.TIMESHEET -> TimesheetTab()
                BottomDestination.CHAT -> ChatScreen()
                // Its back button returns to HOME without bumping homeResetSignal, so HomeScreen
                // gets the same resetKey as before.
                BottomDestination.VEHICLE_CHECK -> VehicleCheckTab(
                    onBack = { selectedTab.value = BottomDestination.HOME }
                )
            }
        }
    }
}

@Composable
private fun TimesheetTab() {
    // False shows the summary. The summary's create action sets it to true, and the detail's back
    // button sets it to false.
    var showDetail by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize()) {
        // It is drawn first in the Box, so the screen content paints over the watermark.
        LogoWatermark(
            modifier = Modifier.align(Alignment.Center),
        )
        if (showDetail) {
            TimesheetDetail(onBack = { showDetail = false })
        } else {
            TimesheetSummaryScreen(onCreateTimesheet = { showDetail = true })
        }
    }
}

@Composable
private fun TimesheetDetail(onBack: () -> Unit) {
    // This is an index into tabs below, and 0, 1 and 2 must stay in the same order as the when
    // branches.
    val selectedTab = remember { mutableIntStateOf(0) }
    // The date is held here, outside any single tab, so it survives tab switches. It starts at
    // today, LogTimeScreen updates it, and TrackingScreen reads it. Both this date and the tab
    // index reset when the detail is closed and reopened.
    val selectedDate = remember { mutableStateOf(LocalDate.now()) }
    val tabs = listOf("Log Time", "Tracking", "Expenses")

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(start = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back"
                )
            }
            Text("Timesheet", style = MaterialTheme.typography.titleMedium)
        }

        SecondaryTabRow(selectedTabIndex = selectedTab.intValue) {
            tabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = { selectedTab.intValue = index },
                    text = { Text(title) }
                )
            }
        }

        // The when has no else branch, so an index outside 0..2 shows nothing below the tabs.
        when (selectedTab.intValue) {
            0 -> LogTimeScreen(onDateChange = { selectedDate.value = it })
            1 -> TrackingScreen(date = selectedDate.value)
            2 -> ExpensesOverviewScreen()
        }
    }
}

@Composable
private fun VehicleCheckTab(onBack: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize()) {
        LogoWatermark(
            modifier = Modifier.align(Alignment.Center),
        )
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.padding(start = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back"
                    )
                }
            }
            VehicleCheckScreen()
        }
    }
}
