/*
 * Posts each blood pressure record to a remote web service as a URL-encoded form, sending one HTTP
 * request per record with username and token headers. Each record's time is converted to local
 * date and time strings first. A failed request is logged and the loop moves on to the next
 * record.
 */
package id.pro.siskia.screen

import android.util.Log

import androidx.health.connect.client.records.BloodPressureRecord

import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

suspend fun sendBloodPressureData(
    bloodPressureData: List<BloodPressureRecord>,
    username: String,
    token: String
) {
    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val formatterJam = DateTimeFormatter.ofPattern("HH:mm:ss", Locale("id", "ID"))
    for (record in bloodPressureData) {
        // Uses the device's default zone, so the date can shift. For example, 23:30 UTC becomes
        // 06:30 the next day in UTC+7.
        val waktu = record.time.atZone(ZoneId.systemDefault()).toLocalDateTime()
        val tanggal = waktu.toLocalDate().format(formatterTanggal)
        val jam = waktu.toLocalTime().format(formatterJam)
        val postData = buildString {
            // Pressures are sent as Double values in mmHg, for example 120.0.
            append("x_sistole=").append(record.systolic.inMillimetersOfMercury)
            append("&x_diastole=").append(record.diastolic.inMillimetersOfMercury)
            append("&x_tgl=").append(tanggal)
            append("&x_jam=").append(jam)
        }
        try {
            val url = URL("https://records.example/ws/p_tensi")
            val conn = url.openConnection() as HttpURLConnection
            conn.apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                setRequestProperty("x-username", username)
                setRequestProperty("x-token", token)
            }
            conn.outputStream.use { stream ->
                stream.write(postData.toByteArray(Charsets.UTF_8))
            }
            // Reading the response completes the request. An error status makes inputStream throw,
            // and the catch below handles it.
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            Log.d("SEND_TENSI", "Response → $response")
        } catch (e: Exception) {
            // The failed record is not retried.
            Log.e("SEND_TENSI", "Error Kirim : ${e.message}")
        }
    }
}
