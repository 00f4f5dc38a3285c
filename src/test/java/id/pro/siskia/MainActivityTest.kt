/*
 * Checks what MainActivity shows at launch. Without granted Health Connect reads, it asks for them
 * through a started activity; without a session, it shows the login form. With a saved session, it
 * opens the tabbed main screen directly. Health Connect here is the shadow's fake client, which
 * setUp replaces with an empty one that grants nothing.
 */
package id.pro.siskia

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.health.connect.client.testing.FakePermissionController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import id.pro.siskia.utils.TokenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.ShadowHealthConnectClient

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Eight record types, each mapped to its read permission string, e.g. WEIGHT becomes
     * android.permission.health.READ_WEIGHT.
     */
    private val readPermissions = listOf(
        "BLOOD_PRESSURE", "HEART_RATE", "WEIGHT", "BODY_FAT", "STEPS", "DISTANCE", "OXYGEN_SATURATION", "BASAL_METABOLIC_RATE"
    ).map { "android.permission.health.READ_$it" }.toSet()

    @Before
    fun setUp() = freshStandIns()

    /**
     * Returns the intent of the latest activity MainActivity started for a result, or null if it
     * started none. It waits for idle first so the launch has finished making its request.
     */
    private fun startedIntent(scenario: ActivityScenario<MainActivity>): android.content.Intent? {
        rule.waitForIdle()
        var intent: android.content.Intent? = null
        scenario.onActivity { intent = shadowOf(it).nextStartedActivityForResult?.intent }
        return intent
    }

    @Test
    fun asksHealthConnectForReadPermissionsUntilGranted() {
        val asked = startedIntent(ActivityScenario.launch(MainActivity::class.java))
            ?.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        // The request must name exactly these eight permissions, in any order.
        assertEquals(readPermissions, asked?.toSet())

        (ShadowHealthConnectClient.client.permissionController as FakePermissionController).grantPermissions(readPermissions)
        // Once they are granted on the fake controller, a fresh launch starts nothing, so the
        // request is made only while permissions are missing.
        assertNull(startedIntent(ActivityScenario.launch(MainActivity::class.java)))
    }

    @Test
    fun startsWithLoginFormWithoutSession() {
        ActivityScenario.launch(MainActivity::class.java)
        rule.onNodeWithText("Username").assertIsDisplayed()
        rule.onNodeWithText("Password").assertIsDisplayed()
        rule.onNodeWithText("Login").assertIsDisplayed()
    }

    @Test
    fun savedSessionOpensMainScreenWithItsTabs() {
        // Saving a session directly skips the login form; these values need not match any server
        // user.
        TokenManager.saveSession(
            ApplicationProvider.getApplicationContext<Context>(), "t", "bunda", "Siti Aminah", "0812", "s@mail.example", "Bandung", "PX-0001"
        )
        ActivityScenario.launch(MainActivity::class.java)
        listOf("Beranda", "Kesehatan", "Profil").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        rule.onNodeWithText("Login").assertDoesNotExist()
    }
}
