/*
 * Sends one oxygen saturation reading as a form-encoded POST to the p_oksigen endpoint. It uses
 * the same date, time and rounding steps as the basal metabolic rate sender. The request runs on
 * the calling thread, and any failure is only logged.
 */
package id.pro.siskia.screen

import android.util.Log
import androidx.health.connect.client.records.OxygenSaturationRecord
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

fun sendOxygen(record: OxygenSaturationRecord, username: String, token: String) {

    // Neither pattern has locale-specific text, and ofPattern keeps standard digits, so the
    // Indonesian locale does not change the output.
    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val formatterJam = DateTimeFormatter.ofPattern("HH:mm:ss", Locale("id", "ID"))

    // Format ke Localdatetime dengan atZone
    val localDateTime = record.time.atZone(ZoneId.systemDefault()).toLocalDateTime()

    val tgl = localDateTime.toLocalDate().format(formatterTanggal)
    val jam = localDateTime.toLocalTime().format(formatterJam)

    // Formatting nilai selalu dengan Locale.US agar Oksigen bersih dari Titik/koma
    val formattedOxygen = String.format(Locale.US, "%.0f", record.percentage.value)

    // Percentage is already 0-100, so 97 % is sent as 97, rounded half-up to a whole number with
    // no separators.
    val dataToSend = "xm_oksigen=$formattedOxygen&xm_tgl=$tgl&xm_jam=$jam"

    try {
        val conn =
            (URL("https://health-api.example/ws-app/p_oksigen").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8"
                )
                setRequestProperty("x-username", username)
                setRequestProperty("x-token", token)
            }

        // toByteArray() encodes as UTF-8, matching the charset declared in Content-Type, and the
        // values are not URL-encoded.
        conn.outputStream.use { it.write(dataToSend.toByteArray()) }

        // On an HTTP error status, getInputStream throws an IOException, so the catch below logs
        // it and the reply body is never read.
        val response = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("SEND_OXYGEN", "Response → $response")

    } catch (e: Exception) {
        Log.e("SEND_OXYGEN", "Error Kirim Jaringan/IO: ${e.message}")
    }
}
