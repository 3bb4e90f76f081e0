/*
 * Builds the signed-in home screen from HomeViewModel state. HomeScreen keeps the selected tab and
 * the sign-out dialog flag, reads the view model's uiState, and passes values and callbacks down
 * to GreetingHeader and QuickActionsRow. Taps come back up through lambdas that either switch the
 * tab or call the view model. A tab change then marks that tab's content as seen. For the profile
 * photo, the busy flag is raised first, then the picked image is read off the main thread,
 * Base64-encoded and passed to the view model.
 */
package com.renvibex.engineer.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import com.renvibex.engineer.ui.components.AvatarCircle
import com.renvibex.engineer.ui.components.LogoWatermark
import com.renvibex.engineer.ui.manuals.TrainingManualsScreen
import com.renvibex.engineer.ui.team.TeamScreen
import com.renvibex.engineer.ui.theme.AccentBlue
import com.renvibex.engineer.ui.updates.CommunityUpdatesScreen
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in home screen: a gradient greeting header (avatar that opens a photo
 * menu, name, notification bell and a sign-out action), a quick-actions row
 * (Timesheet / Chat / Vehicle / Manuals / Updates and, for the owner and office,
 * Team), and below it the selected tab's content.
 */
@Composable
fun HomeScreen(onSignedOut: () -> Unit, onOpenTimesheet: () -> Unit, onOpenChat: () -> Unit, onOpenVehicleCheck: () -> Unit, resetKey: Int = 0, viewModel: HomeViewModel = viewModel()) {
    // collectAsState recomposes the screen whenever uiState emits, so every field read below comes
    // from the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The tab is remembered per resetKey, so a caller that passes a new key (for example 0 then 1)
    // throws the old state away and lands back on Updates. Recompositions with the same key keep
    // the current tab.
    var tab by remember(resetKey) { mutableStateOf(HomeTab.UPDATES) }

    // Android 13+ needs a runtime POST_NOTIFICATIONS grant before notifications can
    // be shown; ask for it when the home screen opens if it isn't granted yet.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* The result isn't used. */ }
    // The context is read during composition so the effect below can check the permission with it.
    val context = LocalContext.current
    // LaunchedEffect(Unit) runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // The SDK check comes first, so POST_NOTIFICATIONS is only checked or requested on API 33
        // and above, where it exists as a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // The result is ignored, so a denied request is asked again on the next entry into
            // composition while the permission is still not granted.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Read on each visit, so a job clocked in on Timesheet shows the ring on return.
    LaunchedEffect(Unit) { viewModel.loadClockedIn() }

    // Opening a tab marks its content as seen.
    LaunchedEffect(tab) {
        // This effect also runs on first composition, so opening the screen on Updates marks
        // updates seen at once. The when must cover every HomeTab value, and Team has nothing to
        // mark.
        when (tab) {
            HomeTab.UPDATES -> viewModel.markUpdatesSeen()
            HomeTab.MANUALS -> viewModel.markManualsSeen()
            HomeTab.TEAM -> Unit
        }
    }

    // This flag is not keyed on resetKey, so an open dialog survives a reset.
    var showSignOutDialog by remember { mutableStateOf(false) }

    // On confirm, the dialog is closed first, then the view model signs out, and only then is the
    // caller told to navigate away.
    if (showSignOutDialog) {
        AlertDialog(
            onDismissRequest = { showSignOutDialog = false },
            title = { Text("Sign out?") },
            confirmButton = {
                TextButton(onClick = {
                    showSignOutDialog = false
                    viewModel.signOut()
                    onSignedOut()
                }) { Text("Sign out") }
            },
            dismissButton = {
                TextButton(onClick = { showSignOutDialog = false }) { Text("Cancel") }
            },
        )
    }

    // The header and the actions row take their natural height, and the weighted Box below gets
    // whatever height is left.
    Column(modifier = Modifier.fillMaxSize()) {
        // The bell dot shows if either the updates or the manuals are unread, which matches the
        // bell clearing both.
        GreetingHeader(
            name = uiState.name,
            photoUrl = uiState.photoUrl,
            photoBusy = uiState.photoBusy,
            onPhotoPicked = { viewModel.setPhoto(it) },
            onPhotoBusy = viewModel::setPhotoBusy,
            onPhotoRemove = viewModel::removePhoto,
            hasUnread = uiState.hasUnreadUpdates || uiState.hasUnreadManuals,
            onBell = {
                // The bell clears both badges and shows the Updates tab.
                viewModel.markUpdatesSeen()
                viewModel.markManualsSeen()
                tab = HomeTab.UPDATES
            },
            onSignOut = { showSignOutDialog = true },
        )

        // Roles are matched as exact strings; either "owner" or "office" adds the Team action.
        QuickActionsRow(
            activeTab = tab,
            isOwner = uiState.roles.contains("owner"),
            isOffice = uiState.roles.contains("office"),
            isClockedIn = uiState.isClockedIn,
            onTimesheet = onOpenTimesheet,
            onChat = onOpenChat,
            onVehicleCheck = onOpenVehicleCheck,
            onManuals = { tab = HomeTab.MANUALS },
            onUpdates = { tab = HomeTab.UPDATES },
            onTeam = { tab = HomeTab.TEAM },
        )

        // weight(1f) gives the tab content all the height left under the header and the row.
        Box(modifier = Modifier.weight(1f)) {
            // The watermark is drawn first, so the tab content below paints on top of it.
            LogoWatermark(modifier = Modifier.align(Alignment.Center))

            when (tab) {
                // Only Updates is wrapped in key(resetKey), so a reset rebuilds its remembered
                // state even when Updates is already the selected tab. Manuals and Team keep
                // theirs.
                HomeTab.UPDATES -> key(resetKey) { CommunityUpdatesScreen() }
                HomeTab.MANUALS -> TrainingManualsScreen()
                HomeTab.TEAM -> TeamScreen()
            }
        }
    }
}

/**
 * Draws the gradient header: the avatar with its photo menu and busy overlay, a time-of-day
 * greeting with the name, the bell with its unread dot, and the sign-out button. All actions are
 * passed back to the caller through the lambdas.
 */
@Composable
private fun GreetingHeader(
    name: String,
    photoUrl: String?,
    photoBusy: Boolean,
    onPhotoPicked: (String) -> Unit,
    onPhotoBusy: (Boolean) -> Unit,
    onPhotoRemove: () -> Unit,
    hasUnread: Boolean,
    onBell: () -> Unit,
    onSignOut: () -> Unit,
) {
    // Whether the avatar menu is open stays local to the header.
    var menuOpen by remember { mutableStateOf(false) }
    // With no key, the greeting is worked out once per entry into composition and is not refreshed
    // while the screen stays shown. At 11:59 it reads "Good morning" even after noon; hour 16
    // gives afternoon and hour 17 gives evening.
    val greeting = remember {
        when (LocalTime.now().hour) {
            in 0..11 -> "Good morning"
            in 12..16 -> "Good afternoon"
            else -> "Good evening"
        }
    }
    val context = LocalContext.current
    // The scope follows the header's composition, so the read started below is cancelled if the
    // header leaves composition.
    val scope = rememberCoroutineScope()

    // The system photo picker needs no runtime media permission; the picked image
    // is read in the background and handed on.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // Raises the busy overlay before the read starts. The picked image is handed on only
            // when bytes were read; a null stream or a failed read lowers the overlay instead.
            onPhotoBusy(true)
            // The coroutine starts on the main dispatcher and only switches to IO for the read.
            // The callbacks are then called back on the main thread.
            scope.launch {
                val bytes = withContext(Dispatchers.IO) {
                    // runCatching turns any read exception into null, and use closes the stream. A
                    // null stream from openInputStream also ends up as null.
                    runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
                }
                // NO_WRAP yields one Base64 line with no newlines. On success this lambda does not
                // lower the busy flag; it only does so when no bytes were read.
                if (bytes != null) onPhotoPicked(Base64.encodeToString(bytes, Base64.NO_WRAP)) else onPhotoBusy(false)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.linearGradient(listOf(MaterialTheme.colorScheme.primary, AccentBlue)),
            )
            .padding(20.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box {
                // The initial is the name's first character, so "Ann" shows "A" and an empty name
                // shows "?".
                AvatarCircle(
                    initial = name.firstOrNull()?.toString() ?: "?",
                    size = 48.dp,
                    photoUrl = photoUrl,
                    modifier = Modifier.clickable { menuOpen = true },
                )
                // The overlay has the avatar's 48dp size and comes later in the same Box, so it
                // draws over the photo while busy.
                if (photoBusy) {
                    Box(
                        modifier = Modifier
                            .size(48.dp)
                            .clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    }
                }
                // The menu is anchored to the Box around the avatar, so it opens next to the
                // photo.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(
                        text = { Text("Choose profile photo") },
                        onClick = {
                            menuOpen = false
                            launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                    )
                    // Remove is only offered while a photo URL is set.
                    if (photoUrl != null) {
                        DropdownMenuItem(
                            text = { Text("Remove photo") },
                            onClick = {
                                menuOpen = false
                                onPhotoRemove()
                            },
                        )
                    }
                }
            }
            // weight(1f) takes the spare width, which pushes the bell and sign-out to the right
            // edge.
            Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    "$greeting,",
                    color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A blank name, such as an empty string before it loads, shows "…" instead.
                Text(
                    name.ifBlank { "…" },
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
            Box {
                IconButton(onClick = onBell) {
                    Icon(
                        Icons.Filled.Notifications,
                        contentDescription = "Notifications",
                        tint = MaterialTheme.colorScheme.onPrimary,
                    )
                }
                // The red dot is pulled 6dp inward from the bell's top-right corner. Its test tag
                // lets tests check that it is there.
                if (hasUnread) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = (-6).dp, y = 6.dp)
                            .testTag("unreadDot")
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(Color.Red),
                    )
                }
            }
            // This button only asks the caller to open the confirmation dialog; nothing is signed
            // out here.
            IconButton(onClick = onSignOut, modifier = Modifier.padding(start = 4.dp)) {
                Icon(
                    Icons.AutoMirrored.Filled.Logout,
                    contentDescription = "Sign out",
                    tint = MaterialTheme.colorScheme.onPrimary,
                )
            }
        }
    }
}

/**
 * Lays out the quick-action buttons in one horizontally scrollable row. The three navigation
 * actions go straight to the caller, and the three tab actions are highlighted when they match
 * activeTab. Team is only added for the owner or office roles.
 */
@Composable
private fun QuickActionsRow(
    activeTab: HomeTab,
    isOwner: Boolean,
    isOffice: Boolean,
    isClockedIn: Boolean,
    onTimesheet: () -> Unit,
    onChat: () -> Unit,
    onVehicleCheck: () -> Unit,
    onManuals: () -> Unit,
    onUpdates: () -> Unit,
    onTeam: () -> Unit,
) {
    // Horizontal scrolling lets up to six buttons overflow on narrow screens instead of squeezing
    // together.
    val scroll = rememberScrollState()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .horizontalScroll(scroll),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // The Timesheet icon gets a gradient ring while clocked in.
        QuickAction(Icons.Filled.Schedule, "Timesheet", onClick = onTimesheet, showActiveRing = isClockedIn)
        QuickAction(Icons.AutoMirrored.Filled.Chat, "Chat", onClick = onChat)
        QuickAction(Icons.Filled.DirectionsCar, "Vehicle", onClick = onVehicleCheck)
        QuickAction(Icons.AutoMirrored.Filled.MenuBook, "Manuals", highlighted = activeTab == HomeTab.MANUALS, onClick = onManuals)
        QuickAction(Icons.Filled.Campaign, "Updates", highlighted = activeTab == HomeTab.UPDATES, onClick = onUpdates)
        // Without either role, only five buttons are shown.
        if (isOwner || isOffice) {
            QuickAction(Icons.Filled.People, "Team", highlighted = activeTab == HomeTab.TEAM, onClick = onTeam)
        }
    }
}

/**
 * Draws one circular icon button with its label underneath. highlighted fills the circle with the
 * primary colour, and showActiveRing adds a gradient ring around it.
 */
@Composable
private fun QuickAction(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    highlighted: Boolean = false,
    showActiveRing: Boolean = false,
) {
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Modifier order matters here. The ring is drawn on the outer 52dp, then 3dp of padding
        // insets the clip and fill, so the filled circle is 46dp inside the ring. Without the
        // ring, the padding is 0 and the fill covers all 52dp.
        Box(
            modifier = Modifier
                .size(52.dp)
                .then(
                    if (showActiveRing) {
                        Modifier.border(
                            2.5.dp,
                            Brush.linearGradient(listOf(MaterialTheme.colorScheme.primary, AccentBlue)),
                            CircleShape,
                        )
                    } else Modifier,
                )
                .padding(if (showActiveRing) 3.dp else 0.dp)
                .clip(CircleShape)
                .background(if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // The ring state is also put into the accessibility label, for example "Timesheet
            // (clocked in)".
            Icon(
                icon,
                contentDescription = if (showActiveRing) "$label (clocked in)" else label,
                tint = if (highlighted) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The label sits 4dp under the circle and keeps its plain text even when the ring is
        // shown.
        Text(label, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(top = 4.dp))
    }
}
