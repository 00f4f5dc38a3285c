/*
 * Sends one Health Connect weight reading, in kilograms, to a remote endpoint as a form-encoded
 * POST. The time is taken from the record itself in the device zone. The request is built the same
 * way as for body fat: a URL-encoded style body, plus username and token headers. The server
 * reply, or the error message, goes only to the log.
 */
package id.pro.siskia.screen

import android.util.Log
import androidx.health.connect.client.records.WeightRecord
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

suspend fun sendWeight(
    record: WeightRecord,
    username: String,
    token: String
) {
    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val formatterJam = DateTimeFormatter.ofPattern("HH:mm:ss", Locale("id", "ID"))

    // Konversi java.time.Instant ke waktu lokal perangkat
    val zoneId = ZoneId.systemDefault()
    // An instant of 17:00 UTC becomes 00:00 the next day at UTC+7, so tgl follows the local
    // calendar.
    val localDateTime = record.time.atZone(zoneId).toLocalDateTime()

    val tgl = localDateTime.toLocalDate().format(formatterTanggal)
    val jam = localDateTime.toLocalTime().format(formatterJam)

    // Ambil berat badan dalam kilogram
    val berat = record.weight.inKilograms

    // Pastikan format angka menggunakan titik (.) sebagai pemisah desimal (misal: 50.5)
    val formattedBerat = String.format(Locale.US, "%.1f", berat)

    // For 50.46 kg the body is xm_bb=50.5&xm_tgl=<date>&xm_jam=<time>. None of the values are
    // URL-encoded, and none need it because they hold only digits, dots, dashes and colons.
    val dataToSend = "xm_bb=$formattedBerat&xm_tgl=$tgl&xm_jam=$jam"

    try {
        val url = URL("https://records.example/ws/p_bb")
        val conn = url.openConnection() as HttpURLConnection

        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        conn.setRequestProperty("x-username", username)
        conn.setRequestProperty("x-token", token)

        conn.outputStream.use { os ->
            os.write(dataToSend.toByteArray(Charsets.UTF_8))
        }

        // A non-2xx status makes this read throw, so the error is caught below.
        val response = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("SEND_WEIGHT", "Response → $response")

    } catch (e: Exception) {
        Log.e("SEND_WEIGHT", "Error Kirim : ${e.message}")
    }
}
