/*
 * Sends one Health Connect body-fat reading to a remote endpoint as a form-encoded POST and logs
 * the server's reply. The record's instant is converted to the device's default time zone and
 * split into date and time strings. The percentage is rounded to one decimal. Nothing is returned,
 * and any network or IO failure is caught and only logged.
 */
package id.pro.siskia.screen

import android.util.Log
import androidx.health.connect.client.records.BodyFatRecord
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

suspend fun sendBodyFat(
    record: BodyFatRecord,
    username: String,
    token: String
) {
    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val formatterJam = DateTimeFormatter.ofPattern("HH:mm:ss", Locale("id", "ID"))

    val zoneId = ZoneId.systemDefault()
    // The instant moves into the device zone, so the date can shift: 23:30 UTC becomes 06:30 the
    // next day at UTC+7.
    val localDateTime = record.time.atZone(zoneId).toLocalDateTime()

    val tgl = localDateTime.toLocalDate().format(formatterTanggal)
    val jam = localDateTime.toLocalTime().format(formatterJam)

    // Mengambil persentase (contoh: 20.5%)
    val lemak = record.percentage.value

    // Gunakan format dengan 1 desimal (misal: 20.5)
    val formattedLemak = String.format(Locale.US, "%.1f", lemak)

    // Parameter untuk Body Fat
    val dataToSend = "xm_lemak=$formattedLemak&xm_tgl=$tgl&xm_jam=$jam"

    try {
        // Endpoint untuk Body Fat
        val url = URL("https://records.example/ws/p_lemak")
        // The cast works for this https URL because the connection class for https extends
        // HttpURLConnection.
        val conn = url.openConnection() as HttpURLConnection

        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        conn.setRequestProperty("x-username", username)
        conn.setRequestProperty("x-token", token)

        // The use block closes the stream after writing, which ends the request body before the
        // response is read.
        conn.outputStream.use { os ->
            os.write(dataToSend.toByteArray(Charsets.UTF_8))
        }

        // For a 4xx or 5xx status, reading inputStream throws an IOException, so error replies go
        // to the catch block instead of this log.
        val response = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("SEND_BODY_FAT", "Response → $response")

    } catch (e: Exception) {
        Log.e("SEND_BODY_FAT", "Error Kirim Jaringan/IO: ${e.message}")
    }
}
