/*
 * Reads the blood pressure records and today's readings from HealthConnectManager one after
 * another, passing each result to its matching callback as soon as it arrives. All eight reads
 * share one try block, so the first failure skips every later read and callback. Callbacks that
 * already ran keep their data.
 */
package id.pro.siskia.screen

import android.util.Log

import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.WeightRecord

import id.pro.siskia.HealthConnectManager

import java.time.ZonedDateTime

suspend fun loadHealthData(
    healthConnectManager: HealthConnectManager,
    bloodPressureData: (List<BloodPressureRecord>) -> Unit,
    heartRateData: (List<HeartRateRecord>) -> Unit,
    weightData: (List<WeightRecord>) -> Unit,
    bodyFatData: (List<BodyFatRecord>) -> Unit,
    bmrData: (List<BasalMetabolicRateRecord>) -> Unit,
    oxygenSaturationData: (List<OxygenSaturationRecord>) -> Unit,
    stepData: (Pair<Long, ZonedDateTime?>) -> Unit,
    distanceData: (Pair<Double, ZonedDateTime?>) -> Unit
) {
    try {
        bloodPressureData(healthConnectManager.readAllBloodPressure())
        heartRateData(healthConnectManager.readHeartRateForToday())
        weightData(healthConnectManager.readWeightForToday())
        bodyFatData(healthConnectManager.readBodyFatForToday())
        bmrData(healthConnectManager.readBasalMetabolismForToday())
        oxygenSaturationData(healthConnectManager.readOxygenSaturationForToday())
        // Steps and distance come back as a total paired with an optional timestamp, and each pair
        // goes to its callback unchanged.
        stepData(healthConnectManager.readTotalStepsForToday())
        distanceData(healthConnectManager.readTotalDistanceForToday())
    } catch (e: Exception) {
        // The exception is only logged and not rethrown, so the caller gets no signal that some
        // callbacks never ran.
        Log.e("HEALTH_CONNECT", "Error saat membaca data: ${e.message}")
    }
}
