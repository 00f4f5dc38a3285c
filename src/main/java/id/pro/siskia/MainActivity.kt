package id.pro.siskia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.lifecycle.lifecycleScope
import id.pro.siskia.screen.AuthScreen
import id.pro.siskia.screen.MainScreen
import id.pro.siskia.utils.TokenManager
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // Read permissions of every record type that HealthConnectManager reads.
    private val permissions = setOf(
        BloodPressureRecord::class, HeartRateRecord::class, WeightRecord::class, BodyFatRecord::class,
        StepsRecord::class, DistanceRecord::class, OxygenSaturationRecord::class, BasalMetabolicRateRecord::class
    ).map { HealthPermission.getReadPermission(it) }.toSet()

    private val requestPermissions =
        registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            val granted = HealthConnectClient.getOrCreate(this@MainActivity).permissionController.getGrantedPermissions()
            if (!granted.containsAll(permissions)) requestPermissions.launch(permissions)
        }
        setContent {
            var loggedIn by remember { mutableStateOf(TokenManager.getToken(this) != null) }
            if (loggedIn) {
                MainScreen(HealthConnectManager(this), onLogout = {
                    TokenManager.clearSession(this)
                    loggedIn = false
                })
            } else {
                AuthScreen(onLoginSuccess = { token, username, nama, telp, email, alamat, idPx ->
                    TokenManager.saveSession(this, token, username, nama, telp, email, alamat, idPx)
                    loggedIn = true
                })
            }
        }
    }
}
