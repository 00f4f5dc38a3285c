package id.pro.siskia

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import androidx.health.connect.client.units.Power
import androidx.health.connect.client.units.Pressure
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import stubs.ClinicServer
import stubs.ShadowHealthConnectClient

@RunWith(AndroidJUnit4::class)
class HealthDataTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun setUp() = freshStandIns()

    private fun insert(vararg records: Record) = runBlocking { ShadowHealthConnectClient.client.insertRecords(records.toList()) }

    private fun bloodPressure(at: Instant, systolic: Double, diastolic: Double) = BloodPressureRecord(
        time = at, zoneOffset = null, metadata = Metadata.manualEntry(),
        systolic = Pressure.millimetersOfMercury(systolic), diastolic = Pressure.millimetersOfMercury(diastolic)
    )

    private fun weight(at: Instant, kg: Double) = WeightRecord(at, null, Mass.kilograms(kg), Metadata.manualEntry())

    private fun steps(end: Instant, count: Long) =
        StepsRecord(end.minusSeconds(1), null, end, null, count, Metadata.manualEntry())

    private fun received(path: String) = ClinicServer.received[path].orEmpty()

    private fun openKesehatan(value: String) {
        rule.onNodeWithText("Kesehatan").performClick()
        rule.waitForText(value)
    }

    @Test
    fun todaysRecordsShowOnTheKesehatanTabAndReachTheServer() {
        insert(
            bloodPressure(todayAgo(50), 120.0, 80.0), bloodPressure(todayAgo(40), 130.0, 90.0),
            bloodPressure(todayAgo(30), 110.0, 70.0), bloodPressure(todayAgo(20), 140.0, 100.0),
            HeartRateRecord(
                todayAgo(60), null, todayAgo(10), null,
                listOf(72L, 75L, 76L).mapIndexed { i, bpm -> HeartRateRecord.Sample(todayAgo(60L - 20 * i), bpm) },
                Metadata.manualEntry()
            ),
            weight(todayAgo(30), 62.5),
            BodyFatRecord(todayAgo(30), null, Percentage(25.5), Metadata.manualEntry()),
            steps(todayAgo(40), 1234), steps(todayAgo(20), 766),
            DistanceRecord(todayAgo(41), null, todayAgo(40), null, Length.meters(1500.0), Metadata.manualEntry()),
            DistanceRecord(todayAgo(21), null, todayAgo(20), null, Length.meters(850.5), Metadata.manualEntry()),
            OxygenSaturationRecord(todayAgo(30), null, Percentage(97.0), Metadata.manualEntry()),
            BasalMetabolicRateRecord(todayAgo(30), null, Power.kilocaloriesPerDay(1432.9), Metadata.manualEntry())
        )
        rule.launchLoggedIn()
        openKesehatan("76")
        // Average of the four blood pressures, and the other cards as PageFitur formats them.
        listOf("125/85", "62.5", "25.5", "2,000", "2.35", "97", "1,432").forEach { rule.onNodeWithText(it).assertExists() }

        // Newest first, three rows until "show more".
        rule.onNodeWithText("140/100 mmHg").assertExists()
        rule.onNodeWithText("120/80 mmHg").assertDoesNotExist()
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        rule.onNodeWithText("Tampilkan Lebih Banyak").performSemanticsAction(SemanticsActions.OnClick)
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        rule.onNodeWithText("120/80 mmHg").assertExists()
        rule.onNodeWithText("Tampilkan Lebih Banyak").assertDoesNotExist()

        val paths = listOf("/ws/p_tensi", "/ws/p_jantung", "/ws/p_bb", "/ws/p_lemak", "/ws-app/p_bmr", "/ws-app/p_oksigen", "/ws-app/p_langkah", "/ws-app/p_jarak")
        rule.waitUntil(15_000) { paths.all { received(it).isNotEmpty() } && received("/ws/p_tensi").size == 4 }
        assertEquals(setOf("120.0/80.0", "130.0/90.0", "110.0/70.0", "140.0/100.0"), received("/ws/p_tensi").map { "${it["x_sistole"]}/${it["x_diastole"]}" }.toSet())
        val today = LocalDate.now().toString()
        assertEquals(
            listOf("74", "62.5", "25.5", "1433", "97", "2000", "2350.5", today, today),
            listOf(
                received("/ws/p_jantung")[0]["xm_jantung"], received("/ws/p_bb")[0]["xm_bb"], received("/ws/p_lemak")[0]["xm_lemak"],
                received("/ws-app/p_bmr")[0]["xm_bmr"], received("/ws-app/p_oksigen")[0]["xm_oksigen"],
                received("/ws-app/p_langkah")[0]["xm_langkah"], received("/ws-app/p_jarak")[0]["xm_jarak"],
                received("/ws-app/p_langkah")[0]["xm_tgl"], received("/ws/p_bb")[0]["xm_tgl"]
            )
        )
    }

    @Test
    fun withoutIdPxOnlyStepsSyncAndMissingTypesShowDash() {
        insert(weight(todayAgo(30), 58.0), steps(todayAgo(20), 4321))
        rule.launchLoggedIn("tamu", "tamu456")
        openKesehatan("4,321")
        rule.onNodeWithText("58.0").assertIsDisplayed()
        rule.onNodeWithText("-/-").assertIsDisplayed()
        assertEquals(5, rule.onAllNodesWithText("-").fetchSemanticsNodes().size)
        rule.onNodeWithText("Data Belum Tersedia").assertExists()

        rule.waitUntil(15_000) { received("/ws-app/p_langkah").isNotEmpty() }
        Thread.sleep(1000)
        assertNull(ClinicServer.received["/ws/p_bb"])
    }

    @Test
    fun managerReadsNewestFirstAndTotalsOnlyToday() = runBlocking {
        val yesterday = LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().minusSeconds(3600)
        val lastStepEnd = todayAgo(30)
        insert(weight(todayAgo(40), 60.0), weight(todayAgo(20), 61.0), weight(yesterday, 59.0), steps(yesterday, 500), steps(lastStepEnd, 300))
        val manager = HealthConnectManager(ApplicationProvider.getApplicationContext())

        assertEquals(listOf(61.0, 60.0, 59.0), manager.readAllWeight().map { it.weight.inKilograms })
        assertEquals(listOf(61.0, 60.0), manager.readWeightForToday().map { it.weight.inKilograms })
        val (total, last) = manager.readTotalStepsForToday()
        assertEquals(300L, total)
        assertEquals(lastStepEnd.toEpochMilli(), last!!.toInstant().toEpochMilli())
    }

    @Test
    fun managerReadsEveryPageOfHeartRateAndSteps() = runBlocking {
        val ends = (1..1001L).map { Instant.ofEpochSecond(1_700_000_000 - it * 60) }
        insert(*ends.map { steps(it, 1) }.toTypedArray())
        insert(*ends.map { HeartRateRecord(it.minusSeconds(1), null, it, null, listOf(HeartRateRecord.Sample(it, 80)), Metadata.manualEntry()) }.toTypedArray())
        val manager = HealthConnectManager(ApplicationProvider.getApplicationContext())

        for (read in listOf(manager.readAllSteps().map { it.endTime }, manager.readAllHeartRate().map { it.endTime })) {
            assertEquals(1001, read.size)
            assertEquals(ends.first(), read.first())
        }
    }
}
