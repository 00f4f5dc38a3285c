package id.pro.siskia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class BerandaTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        freshStandIns()
        scenario = rule.launchLoggedIn()
    }

    private fun open(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun back() {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }

    @Test
    fun newsFromTheFeedOpenInTheWebView() {
        rule.waitForText("Olahraga Aman untuk Ibu Hamil")
        rule.onNodeWithText("Pentingnya Asam Folat di Awal Kehamilan").assertExists()
        open("Olahraga Aman untuk Ibu Hamil")
        rule.onNodeWithContentDescription("Tutup").assertIsDisplayed()
        scenario.onActivity {
            assertEquals("https://feed.example/berita/olahraga-aman", shadowOf(findWebView(it.window.decorView)).lastLoadedUrl)
        }
        rule.onNodeWithContentDescription("Tutup").performClick()
        rule.onNodeWithText("Wawasan Mama").assertIsDisplayed()
    }

    @Test
    fun eachCardOpensItsPageAndBackReturns() {
        mapOf(
            "Sehat Bugar" to "Minum air putih", "Latihan Harian" to "Senam Hamil Trimester 1",
            "Konsultasi KB" to "Keluarga Berencana", "Tips Cepat" to "Mual pagi"
        ).forEach { (title, body) ->
            rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
                .performScrollToNode(hasText(title))
            open(title)
            rule.onNodeWithText(body, substring = true).assertIsDisplayed()
            rule.onNodeWithText("Cocok buat Mama").assertDoesNotExist()
            if (title == "Latihan Harian") {
                rule.onNodeWithText(body).performClick()
                scenario.onActivity {
                    val intent = shadowOf(it).nextStartedActivity
                    assertEquals(Intent.ACTION_VIEW, intent.action)
                    assertEquals("https://video.example/senam-hamil-trimester-1", intent.dataString)
                }
            }
            rule.onNodeWithContentDescription("Kembali").performClick()
            rule.onNodeWithText("Cocok buat Mama").assertIsDisplayed()
        }
    }

    @Test
    fun pickedWeekShowsItsValues() {
        open("Fase Kehamilan")
        rule.onNodeWithText("Masa bersalin 10 minggu lagi").assertIsDisplayed()
        rule.onNodeWithText("4").performScrollTo().performClick()
        rule.onNodeWithText("0.40 kg").assertIsDisplayed()
        rule.onNodeWithText("1.7 cm").assertIsDisplayed()
        rule.onNodeWithText("Masa bersalin 36 minggu lagi").assertIsDisplayed()
        rule.onNodeWithText("Hi Mama, memasuki minggu ke-4", substring = true).assertIsDisplayed()
        rule.onNodeWithContentDescription("Kembali").performClick()
        rule.onNodeWithText("Cocok buat Mama").assertIsDisplayed()
    }

    @Test
    fun backClosesAPageThenExitsOnASecondPress() {
        open("Sehat Bugar")
        back()
        rule.onNodeWithText("Cocok buat Mama").assertIsDisplayed()
        assertNull(ShadowToast.getTextOfLatestToast())

        back()
        assertEquals("Tekan lagi untuk keluar", ShadowToast.getTextOfLatestToast())
        scenario.onActivity { assertFalse(it.isFinishing) }
        back()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
