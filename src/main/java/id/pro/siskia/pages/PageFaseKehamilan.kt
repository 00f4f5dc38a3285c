/*
 * Shows a week-by-week pregnancy screen for weeks 1 to 40. A table of entries is built once, with
 * weight and length that grow linearly with the week. A row of tappable week circles writes
 * `selectedWeek`, the screen's only mutable state. Each recomposition then reads that week's entry
 * to fill the weight, length, weeks-remaining and description sections. A downsampled background
 * bitmap is decoded once and kept across recompositions, and tapping the header calls `onBack`.
 */
package id.pro.siskia.pages

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.pro.siskia.R

@Composable
fun PageFaseKehamilan(
    onBack: () -> Unit,
    paddingValues: PaddingValues = PaddingValues(0.dp)
) {
    // Wrapped in `remember`, so the 40 entries and their formatted strings are built once, not on
    // every recomposition. Index i holds week i+1. Weight is 0.05 kg per week plus 0.2, and length
    // is 0.3 cm per week plus 0.5. For week 30 that gives 1.7 → "1.70 kg" and 9.5 → "9.5 cm". For
    // week 1 it gives "0.25 kg" and "0.8 cm". `String.format` uses the default locale, so the
    // decimal separator follows the device settings.
    val dataFase = remember {
        (1..40).map { minggu ->
            Fase(
                minggu = minggu,
                berat = "${"%.2f".format(minggu * 0.05 + 0.2)} kg",
                panjang = "${"%.1f".format(minggu * 0.3 + 0.5)} cm",
                deskripsi = "memasuki minggu ke-$minggu, perkembangan janin menunjukkan kemajuan yang sangat pesat. Untuk mengoptimalkan pertumbuhan dan pembentukan organ vitalnya, sangat penting bagi Mama untuk mempertahankan pola makan yang bergizi seimbang. Pastikan asupan nutrisi terpenuhi, termasuk protein, zat besi, dan asam folat. Selain asupan nutrisi, istirahat yang cukup merupakan komponen kunci yang tidak boleh diabaikan."
            )
        }
    }

    // Starts on week 30. Because it is held with `remember`, it survives recomposition but goes
    // back to 30 when this composable leaves and re-enters composition.
    var selectedWeek by remember { mutableStateOf(30) }
    // Converts the 1-based week to a 0-based index, so week 30 reads `dataFase[29]`. The index
    // stays within 0..39 because `selectedWeek` is only ever set to 30 or to a `minggu` value
    // taken from the table.
    val fase = dataFase[selectedWeek - 1]
    // Weeks left until week 40, shown in the "Masa bersalin" text: week 30 gives 10 and week 40
    // gives 0.
    val sisaMinggu = 40 - selectedWeek

    // The context is needed only to reach `resources` for the bitmap decode below.
    val context = LocalContext.current
    // Decoded once thanks to `remember`.
    val bgBitmap = remember {
        // `inSampleSize = 8` decodes at one eighth of the width and height, which is one
        // sixty-fourth of the pixels. This keeps a full-screen background cheap in memory, and
        // `ContentScale.Crop` then scales it up.
        BitmapFactory.decodeResource(
            context.resources,
            R.drawable.f_ml,
            BitmapFactory.Options().apply { inSampleSize = 8 }
        )
    }
    // Remembered so the same painter wraps the same bitmap on every recomposition instead of being
    // recreated.
    val bg = remember { BitmapPainter(bgBitmap.asImageBitmap()) }

    // Children draw in order, so the background image sits underneath the scrolling content
    // column.
    Box(modifier = Modifier.fillMaxSize()) {
        // Gambar latar
        Image(
            painter = bg,
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { clip = false },
            contentScale = ContentScale.Crop
        )

        // Konten
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)

        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
                    .statusBarsPadding()
                    .clickable { onBack() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole header row calls `onBack`, not just this arrow. Because `clickable`
                // comes after `padding` and `statusBarsPadding` in the chain, the touch area
                // excludes the status bar inset and the 12dp bottom gap.
                Icon(
                    Icons.Filled.ArrowBack, "Kembali",
                    modifier = Modifier.size(24.dp),
                    tint = Color(0xFF6A7AFA)
                )
                // Fixed gap between the arrow and the title.
                Spacer(modifier = Modifier.width(8.dp))
                // Static title. Unlike the sections below, it does not depend on the selected
                // week.
                Text(
                    text = "Fase Kehamilan",
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Pilihan minggu
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                // Emits one circle for each of the 40 entries, and the lazy row only composes the
                // ones scrolled into view. The lambda's `fase` shadows the outer selected `fase`,
                // so here it is the entry being drawn. Tapping a circle writes its week into
                // `selectedWeek`, which recomposes the screen with the new entry.
                items(dataFase) { fase ->
                    val isSelected = fase.minggu == selectedWeek
                    // Modifier order matters here. The outer padding spaces the circles apart,
                    // then `size` fixes a 50dp square. `clip` and `background` paint the circle
                    // inside it, and `clickable` takes touches only within that 50dp square.
                    // `wrapContentHeight` centres the number vertically before the inner padding
                    // applies.
                    Text(
                        text = fase.minggu.toString(),
                        modifier = Modifier
                            .padding(horizontal = 3.dp, vertical = 8.dp)
                            .size(50.dp)
                            .clip(shape = CircleShape)
                            .background(if (isSelected) Color(0xFF6A7AFA) else Color.LightGray)
                            .clickable { selectedWeek = fase.minggu }
                            .wrapContentHeight(Alignment.CenterVertically)
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        color = if (isSelected) Color.White else Color.Black,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Detail: berat, gambar, dan panjang bayi
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center
            ) {
                // `SpaceBetween` places the weight column at the left edge, the image in the
                // middle and the length column at the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Info berat (kiri)
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(start = 16.dp)
                    ) {
                        // Icon for the weight column.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_weight),
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = Color(0xFF4CAF50)
                        )
                        // Formatted weight of the selected week, for example "1.70 kg" for week
                        // 30.
                        Text(text = fase.berat, fontWeight = FontWeight.Bold)
                        Text(text = "Berat", fontSize = 12.sp, color = Color.Gray)
                    }

                    // Gambar bayi (tengah)
                    Box(
                        modifier = Modifier
                            .size(120.dp)
                            .clip(CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // Fixed image that does not change with the selected week. `Fit` keeps the
                        // whole drawable visible inside the 120dp circle.
                        Image(
                            painter = painterResource(id = R.drawable.ic_baby),
                            contentDescription = null,
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape),
                            contentScale = ContentScale.Fit
                        )
                    }

                    // Info panjang (kanan)
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.padding(end = 12.dp)
                    ) {
                        // Icon for the length column.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_panjang),
                            contentDescription = null,
                            modifier = Modifier.size(28.dp),
                            tint = Color(0xFFFF9800)
                        )
                        // Formatted length of the selected week, for example "9.5 cm" for week 30.
                        Text(text = fase.panjang, fontWeight = FontWeight.Bold)
                        Text(text = "Panjang", fontSize = 12.sp, color = Color.Gray)
                    }
                }
            }

            // Teks masa bersalin
            Text(
                text = "Masa bersalin $sisaMinggu minggu lagi",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 14.sp,
                color = Color.Gray,
                textAlign = TextAlign.Center
            )

            // Deskripsi
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .border(1.5.dp, Color(0xFF6A7AFA).copy(alpha = 0.3f), RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(Color.White)
            ) {
                // Each description starts in lower case with "memasuki…", so the "Hi Mama, "
                // prefix reads as one sentence. Only the week number inside the text changes
                // between entries.
                Text(
                    text = "Hi Mama, ${fase.deskripsi}",
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    fontSize = 15.sp,
                    color = Color.Gray,
                    textAlign = TextAlign.Justify
                )
            }
        }
    }
}
