// Stand-in for Health Connect, a service of the phone that isn't here: a Robolectric shadow of
// HealthConnectClient.Companion whose getOrCreate hands out connect-testing's FakeHealthConnectClient,
// which stores inserted records and filters reads by time. Registered for every Robolectric run in
// src/test/resources/robolectric.properties.
package stubs

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.testing.FakeHealthConnectClient
import androidx.health.connect.client.testing.FakePermissionController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "androidx.health.connect.client.HealthConnectClient\$Companion", isInAndroidSdk = false)
class ShadowHealthConnectClient {
    @Implementation
    fun getOrCreate(context: Context, providerPackageName: String): HealthConnectClient = client

    companion object {
        /** The phone's Health Connect: no records, no permission granted, until reset() makes a new one. */
        var client = newClient()
            private set

        fun reset() {
            client = newClient()
        }

        private fun newClient() = FakeHealthConnectClient(permissionController = FakePermissionController(grantAll = false))
    }
}
