/*
 * Builds a scrollable health dashboard from Health Connect records that the caller passes in,
 * drawn over a cropped background image. PageFitur turns each record list into one figure and
 * remembers it, keyed on that list. It shows eight InfoCard tiles in four rows of two. Below them,
 * each blood pressure reading becomes a formatted TekananDarahRecord row for
 * ModernTekananDarahList, which keeps its own count of visible rows; ShowMoreButton raises that
 * count by three on each tap.
 */
package id.pro.siskia.pages

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.WeightRecord
import id.pro.siskia.R
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Only the first component of stepData and distanceData is read here; the ZonedDateTime in each
 * pair is not used. The modifier parameter goes to the inner scrolling Column, not to the outer
 * Box.
 */
@Composable
fun PageFitur(
    bloodPressureData: List<BloodPressureRecord>,
    heartRateData: List<HeartRateRecord>,
    weightData: List<WeightRecord>,
    bodyFatData: List<BodyFatRecord>,
    bmrData: List<BasalMetabolicRateRecord>,
    oxygenSaturationData: List<OxygenSaturationRecord>,
    stepData: Pair<Long, ZonedDateTime?>,
    distanceData: Pair<Double, ZonedDateTime?>,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // Menghitung nilai rata-rata dan data terbaru
    val avgSystolic by remember(bloodPressureData) {
        // average() over an empty list gives NaN, not zero, and the blood pressure tile checks for
        // that. For example, systolic readings of 120 and 130 average to 125.0.
        derivedStateOf {
            bloodPressureData.map { it.systolic.inMillimetersOfMercury }.average()
        }
    }
    // Built from the same list as avgSystolic, so the two values are always NaN together when
    // there are no readings.
    val avgDiastolic by remember(bloodPressureData) {
        derivedStateOf {
            bloodPressureData.map { it.diastolic.inMillimetersOfMercury }.average()
        }
    }
    // Gathers the samples from every record and picks the one with the latest time, whatever
    // record it came from. Its Long rate is cut to Int. For example, samples of 72 bpm at 08:00
    // and 80 bpm at 09:00 give 80. No samples gives 0, which the tile shows as "-".
    val latestBpm by remember(heartRateData) {
        derivedStateOf {
            heartRateData
                .flatMap { it.samples }
                .maxByOrNull { it.time }
                ?.beatsPerMinute?.toInt() ?: 0
        }
    }

    // Keeps the order of bloodPressureData as given, with no sorting. Each instant is converted to
    // the device's default zone. The "WIB" suffix is literal pattern text, added whatever that
    // zone is.
    val tekananDarahRecords by remember(bloodPressureData) {
        derivedStateOf {
            bloodPressureData.map { record ->
                val formatterTanggal = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale("id", "ID"))
                val formatterWaktu = DateTimeFormatter.ofPattern("HH:mm 'WIB'", Locale("id", "ID"))
                // The value truncates both parts to whole numbers, so 120.6 over 80.2 becomes
                // "120/80 mmHg". The summary tile rounds instead.
                TekananDarahRecord(
                    tanggal = record.time
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime()
                        .format(formatterTanggal),
                    jam = record.time
                        .atZone(ZoneId.systemDefault())
                        .toLocalDateTime()
                        .format(formatterWaktu),
                    nilai = "${record.systolic.inMillimetersOfMercury.toInt()}/${record.diastolic.inMillimetersOfMercury.toInt()} mmHg"
                )
            }
        }
    }

    // Takes the first record in the list as given. Unlike body fat, oxygen and BMR, the list is
    // not sorted by time here. An empty list gives 0.0.
    val latestWeightKg by remember(weightData) {
        derivedStateOf {
            weightData.firstOrNull()?.weight?.inKilograms ?: 0.0
        }
    }
    // Not memoized, but cheap, since it only formats the remembered value. It shows one decimal,
    // so 58.27 becomes "58.3". The decimal separator follows the device's default locale. Zero or
    // less shows "-".
    val weightDisplay = if (latestWeightKg > 0) String.format("%.1f", latestWeightKg) else "-"

    // Sorts newest first and takes the top record's percentage, so 27.5 shows as "27.5". An empty
    // list gives 0.0.
    val latestBodyFat by remember(bodyFatData) {
        derivedStateOf {
            bodyFatData
                .sortedByDescending { it.time }
                .firstOrNull()?.percentage?.value ?: 0.0
        }
    }

    // The step total is passed through as is. The tile hides it when it is 0 or less.
    val totalStepsToday by remember(stepData) {
        derivedStateOf {
            stepData.first
        }
    }

    // Converts metres to kilometres, so 3250.0 becomes 3.25.
    val totalDistanceKmToday by remember(distanceData) {
        derivedStateOf {
            distanceData.first / 1000.0
        }
    }

    val latestOxygen by remember(oxygenSaturationData) {
        derivedStateOf {
            // Picks the newest reading by time. A missing reading falls through to 0.0 and then to
            // 0, shown as "-".
            val record = oxygenSaturationData.sortedByDescending { it.time }.firstOrNull()
            val value = record?.percentage?.value ?: 0.0
            // A value above 1.0 is taken as already in percent, and anything else as a fraction
            // scaled by 100. So 98.0 stays 98, 0.5 becomes 50, and exactly 1.0 becomes 100. toInt
            // truncates in both branches.
            if (value > 1.0) value.toInt() else (value * 100).toInt()
        }
    }

    // Newest reading by time, in kcal per day, truncated to Int. 0 when the list is empty.
    val latestBMR by remember(bmrData) {
        derivedStateOf {
            bmrData
                .sortedByDescending { it.time }
                .firstOrNull()?.basalMetabolicRate?.inKilocaloriesPerDay?.toInt() ?: 0
        }
    }

    // The Image is declared first, so it is drawn beneath the Column of tiles that follows it in
    // this Box.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Memuat gambar latar belakang
        val bitmap = remember {
            // inSampleSize 8 decodes at one eighth of the width and height, so a 1600x2400 image
            // loads as 200x300. ContentScale.Crop then scales it up to fill the screen.
            val options = BitmapFactory.Options().apply { inSampleSize = 8 }
            // remember with no key decodes the resource only once while this composable stays in
            // the composition.
            BitmapFactory.decodeResource(context.resources, R.drawable.f_ml, options)
        }
        // The painter is remembered too, so recomposition reuses the same ImageBitmap rather than
        // wrapping the bitmap again.
        val backgroundPainter = remember { BitmapPainter(bitmap!!.asImageBitmap()) }

        Image(
            painter = backgroundPainter,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // With clip false, this layer does not clip its drawing to its own bounds.
                    clip = false
                },
            contentScale = ContentScale.Crop
        )

        // verticalScroll comes before padding, so the 16dp padding scrolls along with the content
        // rather than staying fixed at the edges.
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Kesehatan Mama Saat Ini",
                modifier = Modifier.padding(bottom = 16.dp),
                color = Color.DarkGray,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Baris 1: Jantung dan Tekanan Darah
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) on both boxes splits the row width equally after the 12dp gap. The
                // fixed 110dp height makes the two tiles in a row match even when their text
                // differs. The same layout repeats for every tile below.
                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // latestBpm is 0 when no sample exists, and the tile then shows "-".
                    InfoCard(
                        title = "Jantung",
                        value = if (latestBpm > 0) latestBpm.toString() else "-",
                        unit = "bpm",
                        background = Color(0xFFFFEBFA),
                        titleColor = Color(0xFFF48FB1),
                        valueColor = Color(0xFFF48FB1),
                        unitColor = Color(0xFFF48FB1),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFFF48FB1).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))

                    )
                }

                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // %.0f rounds rather than truncates, so averages of 118.4 and 79.6 show as
                    // "118/80". If no readings exist, both averages are NaN and "-/-" shows
                    // instead.
                    InfoCard(
                        title = "Tekanan Darah",
                        value = if (!avgSystolic.isNaN() && !avgDiastolic.isNaN())
                            "${String.format("%.0f", avgSystolic)}/${String.format("%.0f", avgDiastolic)}"
                        else
                            "-/-",
                        unit = "mmHg",
                        background = Color(0xFFFFEDE0),
                        titleColor = Color(0xFFFFB74D),
                        valueColor = Color(0xFFFFB74D),
                        unitColor = Color(0xFFFFB74D),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFFFFB74D).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Baris 2: Berat Badan dan Lemak Tubuh
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // weightDisplay is already a string with its "-" fallback applied.
                    InfoCard(
                        title = "Berat Badan",
                        value = weightDisplay,
                        unit = "kg",
                        background = Color(0xFFE1F6E7),
                        titleColor = Color(0xFF81C784),
                        valueColor = Color(0xFF81C784),
                        unitColor = Color(0xFF81C784),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFF81C784).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }

                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // One decimal, following the default locale's separator. Hidden when no record
                    // exists.
                    InfoCard(
                        title = "Lemak Tubuh",
                        value = if (latestBodyFat > 0) String.format("%.1f", latestBodyFat) else "-",
                        unit = "%",
                        background = Color(0xFFE0F4FF),
                        titleColor = Color(0xFF29B6F6),
                        valueColor = Color(0xFF29B6F6),
                        unitColor = Color(0xFF29B6F6),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFF29B6F6).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Baris 3: Langkah dan Jarak
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // "%,d" inserts the default locale's grouping separator, so 12345 shows as
                    // "12,345" in an English locale and "12.345" in an Indonesian one.
                    InfoCard(
                        title = "Langkah",
                        value = if (totalStepsToday > 0) "%,d".format(totalStepsToday) else "-",
                        unit = "step",
                        background = Color(0xFFF2E8F8),
                        titleColor = Color(0xFFBA68C8),
                        valueColor = Color(0xFFBA68C8),
                        unitColor = Color(0xFFBA68C8),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFFBA68C8).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }

                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // Two decimals, so 3.25 km shows as "3.25". A zero distance shows "-".
                    InfoCard(
                        title = "Jarak",
                        value = if (totalDistanceKmToday > 0) String.format("%.2f", totalDistanceKmToday) else "-",
                        unit = "km",
                        background = Color(0xFFFFEBEB),
                        titleColor = Color(0xFFF06292),
                        valueColor = Color(0xFFF06292),
                        unitColor = Color(0xFFF06292),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFFF06292).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Baris 4: Saturasi Oksigen dan BMR
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // latestOxygen is already a whole percent after the scaling above.
                    InfoCard(
                        title = "Saturasi Oksigen",
                        value = if (latestOxygen > 0) latestOxygen.toString() else "-",
                        unit = "%",
                        background = Color(0xFFEDF8E2),
                        titleColor = Color(0xFF66BB6A),
                        valueColor = Color(0xFF66BB6A),
                        unitColor = Color(0xFF66BB6A),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFF66BB6A).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }

                Box(modifier = Modifier
                    .weight(1f)
                    .height(110.dp)
                ) {
                    // Grouped like steps, so 1450 shows as "1,450" in an English locale.
                    InfoCard(
                        title = "BMR",
                        value = if (latestBMR > 0) "%,d".format(latestBMR) else "-",
                        unit = "kcal/hari",
                        background = Color(0xFFE7EAF9),
                        titleColor = Color(0xFF9575CD),
                        valueColor = Color(0xFF9575CD),
                        unitColor = Color(0xFF9575CD),
                        modifier = Modifier.fillMaxSize().border(1.5.dp,Color(0xFF9575CD).copy(alpha = 0.5f),
                            RoundedCornerShape(12.dp))
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Daftar Riwayat Tekanan Darah
            if (tekananDarahRecords.isNotEmpty()) {
                ModernTekananDarahList(records = tekananDarahRecords)
            } else {
                Text(
                    text = "Riwayat Tekanan Darah",
                    modifier = Modifier.padding(bottom = 8.dp),
                    color = Color.DarkGray,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text("Data Belum Tersedia", color = Color.Gray, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
            }
        }
    }
}

/**
 * valueColor and unitColor fall back to titleColor when they are omitted. fillMaxSize is added
 * after the caller's modifier, so the card fills whatever box holds it.
 */
@Composable
fun InfoCard(
    title: String,
    value: String,
    unit: String,
    background: Color,
    titleColor: Color,
    valueColor: Color = titleColor,
    unitColor: Color = titleColor,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxSize(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = background
        )
    ) {
        // SpaceBetween keeps the title at the top and pushes the value and unit block to the
        // bottom of the fixed-height card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = titleColor,
                fontSize = 14.sp
            )
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = value,
                    color = valueColor,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = unit,
                    color = unitColor,
                    fontSize = 14.sp
                )
            }
        }
    }
}

@Composable
fun ModernTekananDarahList(records: List<TekananDarahRecord>) {
    // Starts at three rows. It is remembered with no key, so the count stays where it is when the
    // records list changes while this composable remains in the composition.
    val visibleItemCount = remember { mutableStateOf(3) }
    val totalItems = records.size

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Riwayat Tekanan Darah",
            modifier = Modifier.padding(bottom = 8.dp),
            color = Color.DarkGray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // The 300dp maximum gives this lazy list a bounded height inside the vertically scrolling
        // parent Column. Beyond that height, the list scrolls on its own.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 300.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // take returns fewer rows than asked when the list is shorter, so with two records
            // both show and the button never appears.
            val itemsToShow = records.take(visibleItemCount.value)
            items(itemsToShow.size) { index ->
                TekananDarahItem(itemsToShow, index)
            }

            // The button stays only while rows are still hidden. With 7 records, taps move the
            // count from 3 to 6 to 9. At 9 all 7 rows show and the button disappears.
            if (visibleItemCount.value < totalItems) {
                item {
                    ShowMoreButton(visibleItemCount)
                }
            }
        }
    }
}

/**
 * One row of the blood pressure history: date and time on the left, the value on the right.
 */
@Composable
fun TekananDarahItem(records: List<TekananDarahRecord>, index: Int) {
    // The index comes from the items range in ModernTekananDarahList, so it is always within
    // records.
    val record = records[index]
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(text = record.tanggal, color = Color.DarkGray, fontSize = 14.sp)
                Text(text = record.jam, color = Color.Gray, fontSize = 12.sp)
            }
            // Same color as the blood pressure summary tile.
            Text(text = record.nilai, color = Color(0xFFFFB74D), fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Shows three more rows of the history on each tap.
 */
@Composable
fun ShowMoreButton(visibleItemCount: MutableState<Int>) {
    // Writing to the shared MutableState makes ModernTekananDarahList, which reads it, recompose
    // with three more rows.
    TextButton(
        onClick = { visibleItemCount.value += 3 },
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(text = "Tampilkan Lebih Banyak", color = Color(0xFF6A7AFA))
    }
}
