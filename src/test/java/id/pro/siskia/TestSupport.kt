package id.pro.siskia

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import id.pro.siskia.utils.TokenManager
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import stubs.ClinicServer
import stubs.ShadowHealthConnectClient

/** A new phone: the stand-ins reset and no session saved. */
fun freshStandIns() {
    ClinicServer.start()
    ClinicServer.reset()
    ShadowHealthConnectClient.reset()
    TokenManager.clearSession(ApplicationProvider.getApplicationContext<Context>())
}

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(15_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Starts the app and sends the login form with what is given, as a user does. */
fun ComposeTestRule.launchAndLogin(username: String, password: String): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    if (username.isNotEmpty()) onNodeWithText("Username").performTextInput(username)
    if (password.isNotEmpty()) onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Login").performClick()
    return scenario
}

/** Starts the app and logs in, waiting for MainScreen. */
fun ComposeTestRule.launchLoggedIn(username: String = "bunda", password: String = "rahasia123"): ActivityScenario<MainActivity> =
    launchAndLogin(username, password).also { waitForText("Beranda") }

/** About `seconds` (under 100) before now, kept in today and in order just after midnight. */
fun todayAgo(seconds: Long): Instant {
    val now = Instant.now()
    val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
    return maxOf(now.minusSeconds(seconds), midnight.plusMillis((now.toEpochMilli() - midnight.toEpochMilli()) * (100 - seconds) / 100))
}
