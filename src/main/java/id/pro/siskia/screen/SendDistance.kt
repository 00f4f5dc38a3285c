package id.pro.siskia.screen

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Blocking network I/O, so call it off the main thread. Sends today's total distance in metres with
 * the date, taken in latestTimestamp's own zone.
 */
fun sendDistance(latestTimestamp: ZonedDateTime, totalMeters: Double, username: String, token: String) {

    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    val tgl = latestTimestamp.toLocalDate().format(formatterTanggal)
    // Locale.US keeps a dot as the decimal separator, e.g. 2350.5 metres stays "2350.5".
    val formattedMeters = String.format(Locale.US, "%.1f", totalMeters)

    val dataToSend = "xm_jarak=$formattedMeters&xm_tgl=$tgl"

    Log.d("SEND_DISTANCE", "Kirim Jarak Terbaru → $dataToSend")

    try {
        val conn =
            (URL("https://health-api.example/ws-app/p_jarak").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8"
                )
                setRequestProperty("x-username", username)
                setRequestProperty("x-token", token)
            }

        conn.outputStream.use { it.write(dataToSend.toByteArray()) }

        val response = conn.inputStream.bufferedReader().use { it.readText() }
        Log.d("SEND_DISTANCE", "Response → $response")

    } catch (e: Exception) {
        Log.e("SEND_DISTANCE", "Error Kirim Jaringan/IO: ${e.message}")
    }
}
