/*
 * Shows one day of GPS tracking: it collects TrackingViewModel state, asks for location
 * permission, starts and stops GpsTrackingService through intents, and lists site visits and
 * travel segments both as text and on an osmdroid map. The screen loads the chosen date, then
 * starts tracking by itself for today once permission is held, unless the day was ended. A
 * separate loop reads the fused provider's last location every 15 seconds for a "You" marker.
 * startTracking and endDay each send the intent first, then set the view model's tracking flag,
 * then run a callback that sets dayEnded.
 */
package com.renvibex.engineer.ui.tracking

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.location.LocationServices
import com.renvibex.engineer.location.GpsTrackingService
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polyline
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * The default date is evaluated on every call that omits it, so a recomposition after midnight
 * passes the new day and the date-keyed effect reloads.
 */
@Composable
fun TrackingScreen(
    date: LocalDate = LocalDate.now(),
    model: TrackingViewModel = viewModel()
) {
    // Every emission of uiState recomposes the whole screen, including the map's update block.
    val state by model.uiState.collectAsState()
    val context = LocalContext.current

    // Keyed on date, so loadDate runs again only when the passed date differs from the previous
    // composition's.
    LaunchedEffect(date) { model.loadDate(date) }
    // The view model outlives this tab, so each visit, the first included, loads the viewed day;
    // after End Day this brings in what the service closed once it stopped.
    LaunchedEffect(Unit) { model.refresh() }

    // Checked once, when the screen enters composition; after that only the launcher result
    // changes it, so a grant made in system settings is seen only once the screen is composed
    // anew.
    var hasLocationPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    val dayEnded = state.dayEnded

    // Only the fine-location entry decides the result, so a coarse-only grant leaves the
    // permission button showing.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        hasLocationPermission = result[Manifest.permission.ACCESS_FINE_LOCATION] == true
    }

    // Kick off tracking automatically as soon as we have permission, for
    // today's date only, unless the day has already been ended.
    LaunchedEffect(hasLocationPermission, state.isToday) {
        // The effect re-runs when permission or isToday changes, and whenever the screen returns.
        // dayEnded, held by the view model, keeps such a re-run from restarting a day the user has
        // ended.
        if (state.isToday && hasLocationPermission && !state.isTracking && !dayEnded) {
            // Runs only when isTracking is still false, so a recomposition that repeats the effect
            // cannot send a second start intent once the flag is set.
            startTracking(context, model) { model.setDayEnded(false) }
        }
    }

    // Independent "show me where I am" location, separate from the tracking
    // trail — so the map always shows you even when stationary or paused.
    var myLocation by remember { mutableStateOf<GeoPoint?>(null) }

    // A change to either key cancels the running loop and starts a new one; on a past date or
    // without permission it returns at once and myLocation keeps its last value.
    LaunchedEffect(hasLocationPermission, state.isToday) {
        if (!hasLocationPermission || !state.isToday) return@LaunchedEffect
        val fused = LocationServices.getFusedLocationProviderClient(context)
        // Ends only when the effect is cancelled, by a key change or by leaving composition; delay
        // is where cancellation takes effect.
        while (true) {
            try {
                // lastLocation can yield null when no fix is cached; the let skips that case and
                // keeps the previous point.
                fused.lastLocation.await()?.let { loc ->
                    myLocation = GeoPoint(loc.latitude, loc.longitude)
                }
            } catch (e: SecurityException) {
                // permission lost mid-flow — leave the old location alone
            }
            delay(15_000)
        }
    }

    val viewedDate = state.viewedDate
    // Recomputed only when viewedDate changes; the pattern gives weekday name, day number without
    // a leading zero and full month name, in the default locale.
    val dateLabel = remember(viewedDate) {
        viewedDate.format(DateTimeFormatter.ofPattern("EEEE d MMMM"))
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            if (state.isToday) "GPS Tracking" else "GPS Tracking — $dateLabel",
            style = MaterialTheme.typography.headlineSmall
        )
        if (state.isToday) {
            // The first true branch wins, so tracking outranks an ended day, and "Starting…"
            // covers the gap between permission and the auto-start effect.
            Text(
                when {
                    state.isTracking -> "Tracking your day — GPS is following you automatically"
                    dayEnded -> "Day ended — totals below are final for today"
                    hasLocationPermission -> "Starting…"
                    else -> "Allow location access to start tracking your day"
                }
            )
        }
        Text(
            "${if (state.isToday) "Today so far" else "Totals"}: " +
                "${state.totalStationaryMinutes} min stationary · ${state.totalTravelMinutes} min traveling"
        )
        // String.format uses the default locale, so the separator may be a comma; %.1f rounds,
        // e.g. 12.34 miles shows as 12.3.
        Text(
            String.format("Driving %s: %.1f miles", if (state.isToday) "today" else "that day", state.totalMiles),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall
        )
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        if (state.isToday) {
            val buttonModifier = Modifier.fillMaxWidth()
            // With permission granted, not tracking and not ended, no branch matches and no button
            // is drawn.
            when {
                !hasLocationPermission -> Button(
                    onClick = {
                        val perms = mutableListOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                        if (Build.VERSION.SDK_INT >= 33) perms += Manifest.permission.POST_NOTIFICATIONS
                        permissionLauncher.launch(perms.toTypedArray())
                    },
                    modifier = buttonModifier
                ) { Text("Start Location Tracking") }

                state.isTracking -> Button(
                    onClick = { endDay(context, model) { model.setDayEnded(true) } },
                    modifier = buttonModifier,
                    content = TrackingScreenSingletons.endDayButton
                )

                // Restarts the service after End Day; the callback clears dayEnded so the
                // auto-start effect is no longer held back.
                dayEnded -> OutlinedButton(
                    onClick = { startTracking(context, model) { model.setDayEnded(false) } },
                    modifier = buttonModifier
                ) { Text("Start New Tracking Session") }
            }

            if (!hasLocationPermission) {
                Text(
                    text = "Location permission not granted yet — tap the button above to allow it.",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        TrackingMap(
            state = state,
            myLocation = myLocation,
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(RoundedCornerShape(16.dp))
                .border(
                    1.dp,
                    MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(16.dp)
                )
        )

        Text("Site Visits", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 4.dp))
        // A visit with no end time is shown as still open, and times use java.util.Date's default
        // toString format.
        state.siteVisits.forEach { site ->
            val start = site.startTime?.toDate()?.toString() ?: "…"
            val end = site.endTime?.toDate()?.toString() ?: "still here"
            Text("$start – $end")
        }
        if (state.siteVisits.isEmpty()) Text("None yet")

        Text("Travel", style = MaterialTheme.typography.titleMedium)
        state.travelSegments.forEach { seg ->
            val start = seg.startTime?.toDate()?.toString() ?: "…"
            val end = seg.endTime?.toDate()?.toString() ?: "still traveling"
            // Segments without distanceKm get no mileage suffix at all rather than zero.
            val miles = seg.distanceKm?.let { " · %.1f mi".format(it * KM_TO_MILES) } ?: ""
            Text("$start – $end$miles")
        }
        if (state.travelSegments.isEmpty()) Text("None yet")
    }
}

/**
 * The tracking flag is set as soon as the intent is sent, before the service has begun.
 */
private fun startTracking(
    context: Context,
    model: TrackingViewModel,
    onStarted: () -> Unit
) {
    val intent = Intent(context, GpsTrackingService::class.java).apply {
        action = GpsTrackingService.ACTION_START_TRACKING
    }
    // On API 26 and up, a service started this way must call startForeground within the platform's
    // time limit.
    ContextCompat.startForegroundService(context, intent)
    model.setTracking(true)
    onStarted()
}

/**
 * The stop action reaches the running service through a plain startService, which creates the
 * service first if none is running.
 */
private fun endDay(
    context: Context,
    model: TrackingViewModel,
    onEnded: () -> Unit
) {
    val intent = Intent(context, GpsTrackingService::class.java).apply {
        action = GpsTrackingService.ACTION_STOP_TRACKING
    }
    context.startService(intent)
    model.setTracking(false)
    onEnded()
}

/**
 * The map view is created once by factory; update clears and rebuilds every overlay from state on
 * each recomposition.
 */
@Composable
private fun TrackingMap(
    state: TrackingUiState,
    myLocation: GeoPoint?,
    modifier: Modifier = Modifier
) {
    AndroidView(
        modifier = modifier,
        factory = { ctx ->
            MapView(ctx).apply {
                // Zoom 6 applies only until the first update with a focus point sets 12 or 14.
                setTileSource(TileSourceFactory.MAPNIK)
                setMultiTouchControls(true)
                controller.setZoom(6.0)
            }
        },
        update = { mapView ->
            mapView.overlays.clear()

            val trailPoints = state.siteVisits.map { GeoPoint(it.lat, it.lng) }
            trailPoints.forEach { pt ->
                mapView.overlays.add(
                    Marker(mapView).apply {
                        position = pt
                    }
                )
            }
            if (trailPoints.size > 1) {
                // A line needs two or more points, so a single visit gets only a marker.
                mapView.overlays.add(
                    Polyline(mapView).apply {
                        setPoints(trailPoints)
                    }
                )
            }

            // "You are here" dot — always shown when we have a fix, even stationary.
            myLocation?.let { here ->
                mapView.overlays.add(
                    Marker(mapView).apply {
                        position = here
                        title = "You"
                    }
                )
            }

            val focus = trailPoints.lastOrNull() ?: myLocation
            if (focus != null) {
                // The focus is the last site visit, or the device location when there are no
                // visits; recentring on each update undoes any panning by the user.
                mapView.controller.setCenter(focus)
                // A closer zoom of 14 is used when only the device location is shown, and 12 once
                // there is a trail.
                mapView.controller.setZoom(if (trailPoints.isEmpty()) 14.0 else 12.0)
            }
            mapView.invalidate()
        }
    )

    // The dispose block is empty, so nothing about the map is released when TrackingMap leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose { }
    }
}
