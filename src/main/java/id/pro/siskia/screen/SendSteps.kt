/*
 * Posts a step total as a form-encoded POST to the p_langkah endpoint, sending only a date and no
 * time. Unlike the other senders, it takes a ready ZonedDateTime and a count instead of a record,
 * and errors are only logged.
 */
package id.pro.siskia.screen

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

fun sendSteps(latestTimestamp: ZonedDateTime, totalSteps: Long, username: String, token: String) {

    val formatterTanggal = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale("id", "ID"))
    // The date comes from the timestamp's own zone and is never converted to the system zone, so
    // the caller decides which day the total falls on.
    val tgl = latestTimestamp.toLocalDate().format(formatterTanggal)
    val formattedSteps = totalSteps.toString()

    // For 8450 steps the body starts with xm_langkah=8450, since Long.toString never adds grouping
    // separators.
    val dataToSend = "xm_langkah=$formattedSteps&xm_tgl=$tgl"

    Log.d("SEND_STEPS", "Kirim Langkah Terbaru → $dataToSend")

    try {
        val conn =
            (URL("https://health-api.example/ws-app/p_langkah").openConnection() as HttpURLConnection).apply {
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
        Log.d("SEND_STEPS", "Response → $response")

    } catch (e: Exception) {
        Log.e("SEND_STEPS", "Error Kirim Jaringan/IO: ${e.message}")
    }
}
