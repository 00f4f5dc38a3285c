/*
 * Returns a lambda instead of drawing directly, so the caller can pass it to a lazy list's item
 * slot. Both MutableState parameters are read only inside that lambda, so the item recomposes
 * whenever the loading flag or the item list changes. Tapping a card sends its item's link, then
 * its title, to onOpenBerita, and WawasanCardContent lays out the card's inner content.
 */
package id.pro.siskia.pages

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable lambda yang dipakai sebagai item di PageBeranda.
 * Menampilkan section "Wawasan Mama": indikator loading, atau paling banyak 8 kartu berita RSS.
 */
internal fun WawasanItemContent(
    wawasanLoading: MutableState<Boolean>,
    accentGreen: Color,
    wawasanItems: MutableState<List<RssItem>>,
    eventColor: Color,
    onOpenBerita: (String, String) -> Unit
): @Composable LazyItemScope.() -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The heading sits outside the branch, so it stays visible while loading and after
        // loading.
        Text(
            "Wawasan Mama",
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF2A2A2A)
        )

        // The flag alone picks the branch: while it is true, any items already held are not shown.
        if (wawasanLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = accentGreen)
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // take(8) caps the cards. With 20 items, only the first 8 in list order appear. An
                // empty list yields no cards, leaving just the heading.
                wawasanItems.value.take(8).forEach { item ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(
                                1.5.dp,
                                eventColor.copy(alpha = 0.6f),
                                RoundedCornerShape(16.dp)
                            )
                            .clickable { onOpenBerita(item.link, item.title) },
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color.White
                        )
                    ) {
                        // accentGreen is passed through so the card content shares the spinner's
                        // accent colour.
                        WawasanCardContent(item, accentGreen)
                    }
                }
            }
        }
    }
}
