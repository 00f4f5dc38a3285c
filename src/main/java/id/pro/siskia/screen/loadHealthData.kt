package id.pro.siskia.screen

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.WeightRecord

import id.pro.siskia.HealthConnectManager

import java.time.ZonedDateTime

import kotlin.Pair

suspend fun loadHealthData(
    healthConnectManager: HealthConnectManager,
    bloodPressureData: MutableState<List<BloodPressureRecord>>,
    heartRateData: MutableState<List<HeartRateRecord>>,
    weightData: MutableState<List<WeightRecord>>,
    bodyFatData: MutableState<List<BodyFatRecord>>,
    bmrData: MutableState<List<BasalMetabolicRateRecord>>,
    oxygenSaturationData: MutableState<List<OxygenSaturationRecord>>,
    stepData: MutableState<Pair<Long, ZonedDateTime>?>,
    distanceData: MutableState<Pair<Double, ZonedDateTime?>?>
) {
    // The reads run one after another in a single try. If one throws, the states before it already
    // hold new values and the ones after it keep their previous values.
    try {
        // Blood pressure is the only read not limited to today.
        bloodPressureData.value = healthConnectManager.readAllBloodPressure()
        heartRateData.value = healthConnectManager.readHeartRateForToday()
        weightData.value = healthConnectManager.readWeightForToday()
        bodyFatData.value = healthConnectManager.readBodyFatForToday()
        bmrData.value = healthConnectManager.readBasalMetabolismForToday()
        oxygenSaturationData.value = healthConnectManager.readOxygenSaturationForToday()
        stepData.value = healthConnectManager.readTotalStepsForToday()
        distanceData.value = healthConnectManager.readTotalDistanceForToday()
    } catch (e: Exception) {
        // Only the message is logged. The exception stops here, so the caller sees no failure.
        Log.e("HEALTH_CONNECT", "Error saat membaca data: ${e.message}")
    }
}
