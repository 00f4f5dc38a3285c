/*
 * Averages the heart-rate samples from all the given records into one whole-number BPM and posts
 * it with the current device date and time. Samples from every record are flattened into one list
 * before averaging, so each sample has equal weight whatever record it came from. With no samples,
 * the function returns before any request is made. A failed request is only logged.
 */
package id.pro.siskia.screen

import android.util.Log
import androidx.health.connect.client.records.HeartRateRecord
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

suspend fun sendHeartRate(
    heartRateData: List<HeartRateRecord>,
    username: String,
    token: String
) {
    // 1. Kumpulkan semua sampel HR dari daftar record
    val allSamples = mutableListOf<HeartRateRecord.Sample>()
    heartRateData.forEach { record ->
        allSamples.addAll(record.samples)
    }

    // This guard prevents a division by zero below, both for an empty list and for records that
    // have no samples.
    if (allSamples.isEmpty()) return

    // 2. Hitung Rata-rata BPM
    val avgHr = allSamples.sumOf { it.beatsPerMinute } / allSamples.size

    // 3. Siapkan format waktu (Indonesia)
    val now = ZonedDateTime.now(ZoneId.systemDefault())
    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val formatterJam = DateTimeFormatter.ofPattern("HH:mm:ss", Locale("id", "ID"))

    // The timestamp is the moment of sending, not the time of any sample.
    val tgl = now.toLocalDate().format(formatterTanggal)
    val jam = now.toLocalTime().format(formatterJam)

    // 4. Susun string data
    val dataToSend = "xm_jantung=$avgHr&xm_tgl=$tgl&xm_jam=$jam"

    try {
        val url = URL("https://records.example/ws/p_jantung")
        val conn = url.openConnection() as HttpURLConnection

        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        conn.setRequestProperty("x-username", username)
        conn.setRequestProperty("x-token", token)

        // 5. Tulis data ke OutputStream
        conn.outputStream.use { os ->
            os.write(dataToSend.toByteArray(Charsets.UTF_8))
        }

        // 6. Baca Respons
        val response = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("SEND_HEART_RATE", "Response → $response")

    } catch (e: Exception) {
        // Only the exception message is logged, so the caller cannot tell success from failure.
        Log.e("SEND_HEART_RATE", "Error Kirim : ${e.message}")
    }
}
