/*
 * Receives GPS location changes and refreshes location fetchers for a given context.
 */
package obvalin.metering.interfaces

import android.content.Context
import android.location.Location

interface GPSLocationUpdate {
    fun onGPSLocationChanged(location: Location)
    fun refreshLocationFetchers(context: Context)
}
