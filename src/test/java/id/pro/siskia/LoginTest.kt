package id.pro.siskia

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import id.pro.siskia.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import stubs.ClinicServer

@RunWith(AndroidJUnit4::class)
class LoginTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() = freshStandIns()

    /**
     * Polls for up to 15 seconds, letting Compose settle on each pass, until the latest toast's
     * text satisfies test; no toast yet counts as a miss.
     */
    private fun waitForToast(test: (String) -> Boolean) =
        rule.waitUntil(15_000) {
            rule.waitForIdle()
            ShadowToast.getTextOfLatestToast()?.let(test) == true
        }

    @Test
    fun goodCredentialsSaveTheSessionAndOpenMainScreen() {
        rule.launchLoggedIn("bunda", "rahasia123")
        rule.onNodeWithText("Kesehatan").assertIsDisplayed()
        assertEquals(
            listOf("bunda", "Siti Aminah", "081234567890", "siti@mail.example", "Jl. Melati No. 5 Bandung", "PX-0001"),
            listOf(
                TokenManager.getUsername(context), TokenManager.getNama(context), TokenManager.getTelp(context),
                TokenManager.getEmail(context), TokenManager.getAlamat(context), TokenManager.getIdPx(context)
            )
        )
        // The server issues 16 random bytes written as two hex digits each, so a saved token is 32
        // characters long.
        assertEquals(32, TokenManager.getToken(context)!!.length)
    }

    @Test
    fun wrongPasswordIsRefused() {
        rule.launchAndLogin("bunda", "salah")
        waitForToast { it == "Username atau Password Salah" }
        rule.onNodeWithText("Login").assertIsDisplayed()
        assertNull(TokenManager.getToken(context))
    }

    @Test
    fun emptyFieldIsNotSent() {
        rule.launchAndLogin("bunda", "")
        // Checked at once without waiting, because the empty field is refused before any request
        // is made.
        assertEquals("Username dan Password harus diisi", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serverDownShowsNetworkError() {
        // With the server stopped, the request fails; finally restarts it so later tests find it
        // serving even if the wait times out.
        ClinicServer.stop()
        try {
            rule.launchAndLogin("bunda", "rahasia123")
            waitForToast { it.startsWith("Network Error : ") }
        } finally {
            ClinicServer.start()
        }
    }

    @Test
    fun profileShowsTheSessionAndLogoutEndsIt() {
        rule.launchLoggedIn("bunda", "rahasia123")
        rule.onNodeWithText("Profil").performClick()
        listOf("Siti Aminah", "bunda", "081234567890", "siti@mail.example", "Jl. Melati No. 5 Bandung")
            .forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Logout").performClick()
        rule.onNodeWithText("Login").assertIsDisplayed()
        // Logout both returns to the login form and clears the saved token.
        assertNull(TokenManager.getToken(context))
    }
}
