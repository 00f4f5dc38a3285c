/*
 * Builds the "Cocok buat Mama" section of a lazy list: a heading above a horizontally scrolling
 * row of fixed-width feature boxes built from featureItems. The class keeps four navigation
 * callbacks from its creator. Each box's click picks one of them by comparing the item's title
 * text, so a callback runs only if a title matches its literal exactly.
 */
package id.pro.siskia.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These callbacks run only when a box is tapped, never during composition.
 */
internal class PageBerandaItemContent(
    private val onOpenSehatBugar: () -> Unit,
    private val onOpenLatihanHarian: () -> Unit,
    private val onOpenKonsultasiKb: () -> Unit,
    private val onOpenTipCepat: () -> Unit
) {
    /**
     * As an extension on LazyItemScope, this can only be called with a lazy-list item scope as
     * receiver, such as inside an item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
        ) {
            Text("Cocok buat Mama", color = Color(0xFF2A2A2A), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // LazyRow yang scrollable
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 4.dp)
                ) {
                    // Walks featureItems by index and reads each element back, so an empty list
                    // leaves only the heading on screen.
                    items(featureItems.size) { index ->
                        val item = featureItems[index]
                        // With four items, the row is 4×120 + 3×12 + 8 = 524 dp wide and scrolls
                        // on narrower screens. The when has no else branch, so a box whose title
                        // differs from the four literals is clickable but does nothing.
                        FeatureBox(
                            item.title,
                            item.iconRes,
                            item.bgColor,
                            modifier = Modifier
                                .width(120.dp) // lebar tetap
                                .clickable {
                                    // Buka halaman sesuai judul fitur
                                    when (item.title) {
                                        "Sehat Bugar" -> onOpenSehatBugar()
                                        "Latihan Harian" -> onOpenLatihanHarian()
                                        "Konsultasi KB" -> onOpenKonsultasiKb()
                                        "Tips Cepat" -> onOpenTipCepat()
                                    }
                                }
                        )
                    }
                }
            }
        }
    }
}
