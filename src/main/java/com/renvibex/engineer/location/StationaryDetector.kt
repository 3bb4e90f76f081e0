package com.renvibex.engineer.location

import android.location.Location

/**
 * Pure state machine deciding when an engineer has arrived at, and then departed from,
 * a cluster of GPS fixes. All times are millisecond epoch-time values; all distances in meters.
 */
class StationaryDetector(
    private val stationaryRadiusMeters: Float = 120f,
    private val stationaryDurationMillis: Long = 10 * 60_000L
) {

    sealed class Event {
        /** The user just remained within the radius of a candidate anchor for the full dwell window. */
        data class Arrived(val lat: Double, val lng: Double, val atMillis: Long) : Event()

        /** The user moved outside the radius after a prior Arrived. */
        data class Departed(val atMillis: Long) : Event()
    }

    private enum class State { TRAVELING, STATIONARY }

    private var state: State = State.TRAVELING
    private var candidateAnchor: Location? = null
    private var candidateStartMillis: Long = 0L
    private var stationaryAnchor: Location? = null
    private var lastSeenInRadiusMillis: Long = 0L

    /** Feed a new location fix. Returns an [Event] only when a state transition occurs. */
    fun onLocation(location: Location): Event? {
        // Elapsed time uses the fix's own timestamp, not the wall clock. A fix older than the
        // candidate start gives a negative difference, which cannot meet a positive dwell.
        val now = location.time
        return when (state) {
            State.TRAVELING -> onLocationWhileTraveling(location, now)
            State.STATIONARY -> onLocationWhileStationary(location, now)
        }
    }

    private fun onLocationWhileTraveling(location: Location, now: Long): Event? {
        val anchor = candidateAnchor
        if (anchor == null) {
            candidateAnchor = location
            candidateStartMillis = now
            return null
        }
        val distance = anchor.distanceTo(location)
        if (distance > stationaryRadiusMeters) {
            // Jumped outside the radius: this location becomes the new candidate anchor.
            candidateAnchor = location
            candidateStartMillis = now
            return null
        }
        // Dwell runs from the first fix of the cluster. Fixes inside the radius never move the
        // anchor or reset the start. Example: start 10:00, in-radius fix at 10:10 gives Arrived.
        if (now - candidateStartMillis >= stationaryDurationMillis) {
            // Dwell met: transition to STATIONARY and emit Arrived.
            state = State.STATIONARY
            stationaryAnchor = anchor
            lastSeenInRadiusMillis = now
            // Reports the cluster's start time and the first fix's coordinates, not the fix that
            // completed the dwell.
            return Event.Arrived(anchor.latitude, anchor.longitude, candidateStartMillis)
        }
        return null
    }

    private fun onLocationWhileStationary(location: Location, now: Long): Event? {
        val anchor = stationaryAnchor ?: return null
        val distance = anchor.distanceTo(location)
        if (distance <= stationaryRadiusMeters) {
            lastSeenInRadiusMillis = now
            return null
        }
        // Departed: emit Departed and re-enter TRAVELING.
        val departAt = lastSeenInRadiusMillis
        state = State.TRAVELING
        // The departing fix seeds a new candidate, so the next dwell starts counting from it.
        candidateAnchor = location
        candidateStartMillis = now
        stationaryAnchor = null
        return Event.Departed(departAt)
    }
}
