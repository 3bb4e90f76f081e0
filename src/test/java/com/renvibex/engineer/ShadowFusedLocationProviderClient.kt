package com.renvibex.engineer

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's fused location service, which Google Play services would provide:
 * the client that LocationServices.getFusedLocationProviderClient returns (zzbi in
 * play-services-location 21.3.0) is served from Android's GPS provider, so a test feeds fixes
 * with shadowOf(locationManager).simulateLocation(location). Registered in robolectric.properties.
 */
@Implements(className = "com.google.android.gms.internal.location.zzbi", isInAndroidSdk = false)
class ShadowFusedLocationProviderClient {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(LocationManager::class.java)
    private val listeners = HashMap<LocationCallback, LocationListener>()

    @Implementation
    fun getLastLocation(): Task<Location?> =
        Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

    @Implementation
    fun getCurrentLocation(priority: Int, token: CancellationToken?): Task<Location?> {
        val source = TaskCompletionSource<Location?>()
        locationManager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, app.mainExecutor) {
            source.trySetResult(it)
        }
        return source.task
    }

    /** Requesting again with the same callback replaces its request, as the fused client does. */
    @Implementation
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> {
        val listener = listeners.getOrPut(callback) {
            LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
        }
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            request.minUpdateIntervalMillis,
            request.minUpdateDistanceMeters,
            listener,
            looper ?: Looper.getMainLooper()
        )
        return Tasks.forResult(null)
    }

    @Implementation
    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }
}
