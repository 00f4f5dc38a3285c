package id.pro.siskia.pages

import android.util.Log
import android.util.Xml
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import id.pro.siskia.R
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser

// RSS 2.0 feed of the "Wawasan Mama" news.
private const val RSS_URL = "https://feed.example/rss"

private val accentGreen = Color(0xFF4CAF50)
private val eventColor = Color(0xFF6A7AFA)

/**
 * One card of "Cocok buat Mama". PageBerandaItemContent routes a tap by its title.
 */
internal data class FeatureItem(val title: String, val iconRes: Int, val bgColor: Color)

internal val featureItems = listOf(
    FeatureItem("Sehat Bugar", R.drawable.ic_fitur, Color(0xFFE1F6E7)),
    FeatureItem("Latihan Harian", R.drawable.ic_weight, Color(0xFFFFEDE0)),
    FeatureItem("Konsultasi KB", R.drawable.ic_lain, Color(0xFFE0F4FF)),
    FeatureItem("Tips Cepat", R.drawable.ic_panjang, Color(0xFFF2E8F8))
)

@Composable
fun PageBeranda(
    onOpenBerita: (String, String) -> Unit,
    onOpenFaseKehamilan: () -> Unit,
    onOpenSehatBugar: () -> Unit,
    onOpenLatihanHarian: () -> Unit,
    onOpenKonsultasiKb: () -> Unit,
    onOpenTipCepat: () -> Unit
) {
    val wawasanLoading = remember { mutableStateOf(true) }
    val wawasanItems = remember { mutableStateOf<List<RssItem>>(emptyList()) }
    val itemContent = remember {
        PageBerandaItemContent(onOpenSehatBugar, onOpenLatihanHarian, onOpenKonsultasiKb, onOpenTipCepat)
    }

    // The feed is read once each time the tab is shown, off the main thread.
    LaunchedEffect(Unit) {
        wawasanItems.value = withContext(Dispatchers.IO) { loadRss(RSS_URL) }
        wawasanLoading.value = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        item {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.5.dp, eventColor.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .clickable { onOpenFaseKehamilan() },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        painter = painterResource(R.drawable.ic_baby),
                        contentDescription = null,
                        modifier = Modifier.size(48.dp),
                        tint = Color.Unspecified
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text("Fase Kehamilan", color = Color(0xFF2A2A2A), fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text("Perkembangan janin minggu demi minggu", color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }
        item { with(itemContent) { invoke() } }
        item(content = WawasanItemContent(wawasanLoading, accentGreen, wawasanItems, eventColor, onOpenBerita))
    }
}

/**
 * Reads the items (title and link) of an RSS 2.0 feed. A failure is logged and gives no items.
 */
private fun loadRss(url: String): List<RssItem> = try {
    (URL(url).openConnection() as HttpURLConnection).inputStream.use { stream ->
        val parser = Xml.newPullParser()
        parser.setInput(stream, null)
        val items = mutableListOf<RssItem>()
        var title = ""
        var link = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType == XmlPullParser.START_TAG) {
                // The channel's own title and link come first and are reset by the first item.
                when (parser.name) {
                    "item" -> { title = ""; link = "" }
                    "title" -> title = parser.nextText().trim()
                    "link" -> link = parser.nextText().trim()
                }
            } else if (parser.eventType == XmlPullParser.END_TAG && parser.name == "item") {
                items += RssItem(title, link)
            }
        }
        items
    }
} catch (e: Exception) {
    Log.e("RSS", "Error membaca berita: ${e.message}")
    emptyList()
}

@Composable
internal fun FeatureBox(title: String, iconRes: Int, bgColor: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = bgColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = eventColor
            )
            Text(title, color = Color(0xFF2A2A2A), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
internal fun WawasanCardContent(item: RssItem, accentGreen: Color) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(item.title, color = Color(0xFF2A2A2A), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("Baca selengkapnya", color = accentGreen, fontSize = 12.sp)
    }
}
