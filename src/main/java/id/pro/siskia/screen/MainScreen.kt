/*
 * Builds the app's main signed-in screen: a scaffold with a three-tab bottom bar, full-screen
 * overlay pages, and background syncing of health data. MainScreen polls healthConnectManager
 * through loadHealthData every 10 seconds and stores the results in remembered state. Each health
 * state also keys a LaunchedEffect that uploads the new value with the credentials read from
 * TokenManager. The same state is passed down through ContentScreen to the health tab. Overlay
 * flags decide what the scaffold body shows, whether the bottom bar appears, and what the back
 * button does first.
 */
package id.pro.siskia.screen

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.WeightRecord
import id.pro.siskia.HealthConnectManager
import id.pro.siskia.NavItem
import id.pro.siskia.R
import id.pro.siskia.pages.PageBeranda
import id.pro.siskia.pages.PageFaseKehamilan
import id.pro.siskia.pages.PageFitur
import id.pro.siskia.pages.PageKonsultasiKb
import id.pro.siskia.pages.PageLatihanHarian
import id.pro.siskia.pages.PageProfile
import id.pro.siskia.pages.PageSehatBugar
import id.pro.siskia.pages.PageTipCepat
import id.pro.siskia.pages.PageWebViewBerita
import id.pro.siskia.utils.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns all navigation and health state for the signed-in area; child pages only get read-only data
 * plus callbacks that flip this state. onLogout is passed through unchanged to the profile tab.
 */
@Composable
fun MainScreen(
    healthConnectManager: HealthConnectManager,
    onLogout: () -> Unit
) {
    // The context is used to read credentials from TokenManager, to show the exit Toast, and to
    // finish the activity when it is a ComponentActivity.
    val context = LocalContext.current
    // This scope is used only to launch the back-press timer reset from BackHandler, so that work
    // stays apart from the health loading jobs.
    val scope = rememberCoroutineScope()
    // Scope komposisi terpisah untuk pemuatan data kesehatan
    val coroutineScope = rememberCoroutineScope()

    // Holds the time in milliseconds of the last unconfirmed back press; 0 means there is none. A
    // second press counts as an exit only if it falls within 2000 ms of this value.
    var backPressedTime by remember { mutableStateOf(0L) }
    // A non-null URL opens the web view overlay, and null closes it; webViewTitle is set together
    // with the URL by onOpenBerita.
    var showWebView by remember { mutableStateOf<String?>(null) }
    var webViewTitle by remember { mutableStateOf("") }
    // Each flag is set to true by a ContentScreen callback and cleared by that page's onBack or by
    // BackHandler. If several are true, the body shows the first match in its if-chain order, with
    // the web view checked first.
    var showFaseKehamilan by remember { mutableStateOf(false) }
    var showSehatBugar by remember { mutableStateOf(false) }
    var showLatihanHarian by remember { mutableStateOf(false) }
    var showKonsultasiKb by remember { mutableStateOf(false) }
    var showTipCepat by remember { mutableStateOf(false) }

    // This list is not remembered, so it is rebuilt on every recomposition; its order must match
    // the 0, 1 and 2 branches in ContentScreen.
    val navItems = listOf(
        NavItem("Beranda", ImageVector.vectorResource(R.drawable.ic_home)),
        NavItem("Kesehatan", ImageVector.vectorResource(R.drawable.ic_fitur)),
        NavItem("Profil", ImageVector.vectorResource(R.drawable.ic_lain))
    )

    var selectedIndex by remember { mutableStateOf(0) }

    // Every list starts empty, so the guarded upload effects below stay out of composition until
    // the first load fills them.
    var bloodPressureData by remember { mutableStateOf<List<BloodPressureRecord>>(emptyList()) }
    var heartRateData by remember { mutableStateOf<List<HeartRateRecord>>(emptyList()) }
    var weightData by remember { mutableStateOf<List<WeightRecord>>(emptyList()) }
    var bodyFatData by remember { mutableStateOf<List<BodyFatRecord>>(emptyList()) }
    var bmrData by remember { mutableStateOf<List<BasalMetabolicRateRecord>>(emptyList()) }
    var oxygenSaturationData by remember { mutableStateOf<List<OxygenSaturationRecord>>(emptyList()) }
    // The step and distance pairs hold a value and an end time; the starting values (0 and null)
    // fail the upload guards, so nothing is sent before real data arrives.
    var stepData by remember { mutableStateOf<Pair<Long, java.time.ZonedDateTime?>>(0L to null) }
    var distanceData by remember { mutableStateOf<Pair<Double, java.time.ZonedDateTime?>>(0.0 to null) }

    // The Unit key runs this loop once while MainScreen stays in composition; leaving composition
    // cancels it.
    LaunchedEffect(Unit) {
        // Loop pengambilan data setiap 10 detik
        while (true) {
            // Each pass launches a fresh job without waiting for it, so a load that takes longer
            // than 10 seconds can overlap the next one. Each setter lambda writes into the
            // matching state, which recomposes the screen and can restart the upload effect keyed
            // on that value.
            coroutineScope.launch(Dispatchers.IO) {
                loadHealthData(
                    healthConnectManager = healthConnectManager,
                    bloodPressureData = { bloodPressureData = it },
                    heartRateData = { heartRateData = it },
                    weightData = { weightData = it },
                    bodyFatData = { bodyFatData = it },
                    bmrData = { bmrData = it },
                    oxygenSaturationData = { oxygenSaturationData = it },
                    stepData = { stepData = it },
                    distanceData = { distanceData = it }
                )
            }
            // The 10-second wait counts from the launch, not from when the load finishes.
            delay(10000) // tunggu 10 detik sebelum iterasi berikutnya
        }
    }

    // Wrapping the effect in this check keeps it out of composition while the list is empty. The
    // effect restarts only when a newly assigned list differs from the previous key by equals.
    if (bloodPressureData.isNotEmpty()) {
        LaunchedEffect(bloodPressureData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            // A null or empty stored id_px gives a blank value and skips the upload. id_px is only
            // used as this gate; a missing username or token still falls back to an empty string
            // and is sent.
            if (id_px.isBlank()) return@LaunchedEffect

            // withContext moves the network call off the main thread and keeps the effect
            // suspended until the send returns. If a new key arrives meanwhile, this effect is
            // cancelled.
            withContext(Dispatchers.IO) {
                sendBloodPressureData(bloodPressureData, username, token)
            }
        }
    }

    if (heartRateData.isNotEmpty()) {
        LaunchedEffect(heartRateData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            if (id_px.isBlank()) return@LaunchedEffect

            withContext(Dispatchers.IO) {
                // Unlike the single-record uploads below, the whole heart-rate list is passed to
                // sendHeartRate.
                sendHeartRate(heartRateData, username, token)
            }
        }
    }

    if (weightData.isNotEmpty()) {
        LaunchedEffect(weightData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            if (id_px.isBlank()) return@LaunchedEffect

            // Only the first element of the list is uploaded; any further records in it are
            // ignored here.
            weightData.firstOrNull()?.let {
                withContext(Dispatchers.IO) {
                    sendWeight(it, username, token)
                }
            }
        }
    }

    if (bodyFatData.isNotEmpty()) {
        LaunchedEffect(bodyFatData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            if (id_px.isBlank()) return@LaunchedEffect

            // Uses the same first-record rule and id_px gate as the weight upload.
            bodyFatData.firstOrNull()?.let {
                withContext(Dispatchers.IO) {
                    sendBodyFat(it, username, token)
                }
            }
        }
    }

    if (bmrData.isNotEmpty()) {
        LaunchedEffect(bmrData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            if (id_px.isBlank()) return@LaunchedEffect

            // Uses the same first-record rule and id_px gate as the weight upload.
            bmrData.firstOrNull()?.let {
                withContext(Dispatchers.IO) {
                    sendBmr(it, username, token)
                }
            }
        }
    }

    if (oxygenSaturationData.isNotEmpty()) {
        LaunchedEffect(oxygenSaturationData) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            val id_px = TokenManager.getIdPx(context) ?: ""

            if (id_px.isBlank()) return@LaunchedEffect

            // Uses the same first-record rule and id_px gate as the weight upload.
            oxygenSaturationData.firstOrNull()?.let {
                withContext(Dispatchers.IO) {
                    sendOxygen(it, username, token)
                }
            }
        }
    }

    // This effect is always in composition and checks its own guard instead. It does not read
    // id_px, unlike the record uploads above. For example, (0, null) is skipped, while (1200, some
    // end time) sends 1200 steps with that end date.
    LaunchedEffect(stepData) {
        val steps = stepData.first
        val endDate = stepData.second
        if (steps > 0 && endDate != null) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            withContext(Dispatchers.IO) {
                sendSteps(endDate, steps, username, token)
            }
        }
    }

    // Follows the same rule as the step upload: a distance of 0.0 or a missing end time sends
    // nothing.
    LaunchedEffect(distanceData) {
        val meters = distanceData.first
        val endDate = distanceData.second
        if (meters > 0 && endDate != null) {
            val username = TokenManager.getUsername(context) ?: ""
            val token = TokenManager.getToken(context) ?: ""
            withContext(Dispatchers.IO) {
                sendDistance(endDate, meters, username, token)
            }
        }
    }

    // With any overlay open, one press closes every overlay at once and returns to the current
    // tab. Otherwise the user must press back twice to exit.
    BackHandler {
        when {
            showWebView != null || showFaseKehamilan || showSehatBugar || showLatihanHarian || showKonsultasiKb || showTipCepat -> {
                showWebView = null
                showFaseKehamilan = false
                showSehatBugar = false
                showLatihanHarian = false
                showKonsultasiKb = false
                showTipCepat = false
            }
            else -> {
                // Example: the first press at 5000 ms stores 5000, and a second press at 6500 ms
                // gives 1500, which is 2000 or less, so the activity finishes. A second press at
                // 7600 ms gives 2600, so it counts as a new first press instead.
                if (System.currentTimeMillis() - backPressedTime <= 2000L) {
                    if (context is ComponentActivity) context.finish()
                } else {
                    backPressedTime = System.currentTimeMillis()
                    Toast.makeText(
                        context,
                        "Tekan lagi untuk keluar",
                        Toast.LENGTH_SHORT
                    ).show()
                    // resetBackPressedTime receives a setter, so it can write backPressedTime
                    // later from this scope.
                    scope.launch {
                        resetBackPressedTime { value -> backPressedTime = value }
                    }
                }
            }
        }
    }

    // The bottom bar is hidden under the same condition BackHandler uses to close overlays, so
    // tabs cannot change while an overlay is open.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        bottomBar = {
            if (showWebView == null && !showFaseKehamilan && !showSehatBugar && !showLatihanHarian && !showKonsultasiKb && !showTipCepat) {
                // Selecting a tab sets backPressedTime to 0, so an earlier back press no longer
                // counts toward the two-press exit.
                ModernBottomNav(
                    selectedIndex = selectedIndex,
                    navItems = navItems,
                    onItemSelected = {
                        selectedIndex = it
                        backPressedTime = 0L
                    }
                )
            }
        },
        containerColor = Color.White
    ) { innerPadding ->
        if (showWebView != null) {
            // The non-null assertion relies on the check just above. The web view page does not
            // receive innerPadding, unlike the other overlays.
            PageWebViewBerita(
                url = showWebView!!,
                title = webViewTitle,
                onClose = { showWebView = null },
            )
        } else if (showFaseKehamilan) {
            PageFaseKehamilan(
                onBack = { showFaseKehamilan = false },
                paddingValues = innerPadding
            )
        } else if (showSehatBugar) {
            PageSehatBugar(
                onBack = { showSehatBugar = false },
                paddingValues = innerPadding
            )
        } else if (showLatihanHarian) {
            PageLatihanHarian(
                onBack = { showLatihanHarian = false },
                paddingValues = innerPadding
            )
        } else if (showKonsultasiKb) {
            PageKonsultasiKb(
                onBack = { showKonsultasiKb = false },
                paddingValues = innerPadding
            )
        } else if (showTipCepat) {
            PageTipCepat(
                onBack = { showTipCepat = false },
                paddingValues = innerPadding
            )
        } else {
            // The tab content is shown only when no overlay is open; here innerPadding is applied
            // through the modifier instead of a paddingValues argument.
            ContentScreen(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(Color.White),
                selectedIndex = selectedIndex,
                onLogout = onLogout,
                onOpenBerita = { url, title ->
                    showWebView = url
                    webViewTitle = title
                },
                onOpenFaseKehamilan = { showFaseKehamilan = true },
                onOpenSehatBugar = { showSehatBugar = true },
                onOpenLatihanHarian = { showLatihanHarian = true },
                onOpenKonsultasiKb = { showKonsultasiKb = true },
                onOpenTipCepat = { showTipCepat = true },
                bloodPressureData = bloodPressureData,
                heartRateData = heartRateData,
                weightData = weightData,
                bodyFatData = bodyFatData,
                bmrData = bmrData,
                oxygenSaturationData = oxygenSaturationData,
                stepData = stepData,
                distanceData = distanceData
            )
        }
    }
}

/**
 * Picks the tab page from selectedIndex; any value outside 0 to 2 leaves the Box empty. It holds
 * no state and only forwards the callbacks and data it receives.
 */
@Composable
fun ContentScreen(
    modifier: Modifier = Modifier,
    selectedIndex: Int,
    onLogout: () -> Unit,
    onOpenBerita: (String, String) -> Unit,
    onOpenFaseKehamilan: () -> Unit,
    onOpenSehatBugar: () -> Unit,
    onOpenLatihanHarian: () -> Unit,
    onOpenKonsultasiKb: () -> Unit,
    onOpenTipCepat: () -> Unit,
    bloodPressureData: List<BloodPressureRecord>,
    heartRateData: List<HeartRateRecord>,
    weightData: List<WeightRecord>,
    bodyFatData: List<BodyFatRecord>,
    bmrData: List<BasalMetabolicRateRecord>,
    oxygenSaturationData: List<OxygenSaturationRecord>,
    stepData: Pair<Long, java.time.ZonedDateTime?>,
    distanceData: Pair<Double, java.time.ZonedDateTime?>
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        when (selectedIndex) {
            // The home tab receives only the overlay-opening callbacks, so every overlay starts
            // from this page.
            0 -> PageBeranda(
                onOpenBerita = onOpenBerita,
                onOpenFaseKehamilan = onOpenFaseKehamilan,
                onOpenSehatBugar = onOpenSehatBugar,
                onOpenLatihanHarian = onOpenLatihanHarian,
                onOpenKonsultasiKb = onOpenKonsultasiKb,
                onOpenTipCepat = onOpenTipCepat
            )
            // Only this tab receives the health data, which is the same state the upload effects
            // in MainScreen watch.
            1 -> PageFitur(
                bloodPressureData = bloodPressureData,
                heartRateData = heartRateData,
                weightData = weightData,
                bodyFatData = bodyFatData,
                bmrData = bmrData,
                oxygenSaturationData = oxygenSaturationData,
                stepData = stepData,
                distanceData = distanceData
            )
            2 -> PageProfile(
                onLogout = onLogout
            )
        }
    }
}

/**
 * A stateless bar: it highlights the item at selectedIndex and reports taps through
 * onItemSelected, leaving the selection to the caller.
 */
@Composable
fun ModernBottomNav(
    selectedIndex: Int,
    navItems: List<NavItem>,
    onItemSelected: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The list index is the value compared with selectedIndex and passed to onItemSelected, so
        // the list order fixes which tab each item opens.
        navItems.forEachIndexed { index, item ->
            val selected = index == selectedIndex
            val color = if (selected) Color(0xFF6A7AFA) else Color.Gray

            Column(
                modifier = Modifier
                    .clickable { onItemSelected(index) }
                    .padding(horizontal = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The label serves as both the visible text and the icon's accessibility
                // description; the selected icon is drawn at 32 dp instead of 28 dp.
                Icon(
                    imageVector = item.icon,
                    contentDescription = item.label,
                    tint = color,
                    modifier = Modifier.size(if (selected) 32.dp else 28.dp)
                )
                Text(
                    text = item.label,
                    color = color,
                    fontSize = 12.sp
                )
            }
        }
    }
}
