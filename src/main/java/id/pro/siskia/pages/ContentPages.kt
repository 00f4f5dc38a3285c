package id.pro.siskia.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val latihanVideos = listOf(
    VideoItem("Senam Hamil Trimester 1", "https://video.example/senam-hamil-trimester-1", ""),
    VideoItem("Yoga Prenatal untuk Pemula", "https://video.example/yoga-prenatal", ""),
    VideoItem("Latihan Pernapasan Persalinan", "https://video.example/latihan-pernapasan", "")
)

@Composable
fun PageSehatBugar(onBack: () -> Unit, paddingValues: PaddingValues) {
    ContentPage("Sehat Bugar", onBack, paddingValues) {
        ContentText("Tubuh yang bugar membantu Mama menjalani kehamilan dengan nyaman.")
        ContentText("• Makan gizi seimbang: sayur, buah, protein, dan sumber zat besi.")
        ContentText("• Minum air putih 8–10 gelas sehari.")
        ContentText("• Tidur cukup, 7–9 jam setiap malam.")
        ContentText("• Periksa kehamilan secara rutin ke bidan atau dokter.")
    }
}

@Composable
fun PageLatihanHarian(onBack: () -> Unit, paddingValues: PaddingValues) {
    val context = LocalContext.current
    ContentPage("Latihan Harian", onBack, paddingValues) {
        ContentText("Gerak ringan setiap hari menjaga stamina Mama. Ketuk video untuk menontonnya.")
        latihanVideos.forEach { video ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.videoUrl))) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE7EAF9))
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.PlayArrow, null, tint = Color(0xFF6A7AFA))
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(video.title, color = Color(0xFF2A2A2A), fontSize = 15.sp)
                }
            }
        }
    }
}

@Composable
fun PageKonsultasiKb(onBack: () -> Unit, paddingValues: PaddingValues) {
    ContentPage("Konsultasi KB", onBack, paddingValues) {
        ContentText("Keluarga Berencana membantu Mama mengatur jarak kehamilan dengan sehat.")
        ContentText("• Diskusikan pilihan kontrasepsi setelah persalinan dengan bidan atau dokter.")
        ContentText("• Pilihan umum: pil, suntik, implan, IUD, dan metode alami.")
        ContentText("• Jarak kehamilan yang dianjurkan sekurang-kurangnya 2 tahun.")
    }
}

@Composable
fun PageTipCepat(onBack: () -> Unit, paddingValues: PaddingValues) {
    ContentPage("Tips Cepat", onBack, paddingValues) {
        ContentText("• Mual pagi: makan sedikit tapi sering, hindari perut kosong.")
        ContentText("• Kaki bengkak: angkat kaki saat duduk dan kurangi garam.")
        ContentText("• Sulit tidur: tidur miring ke kiri dengan bantal penyangga.")
        ContentText("• Segera ke fasilitas kesehatan bila ada perdarahan atau nyeri hebat.")
    }
}

/**
 * A content page: the back header of PageFaseKehamilan with the page's title, then its content.
 */
@Composable
private fun ContentPage(
    title: String,
    onBack: () -> Unit,
    paddingValues: PaddingValues,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .clickable { onBack() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.ArrowBack, "Kembali",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF6A7AFA)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = title,
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        content()
    }
}

@Composable
private fun ContentText(text: String) {
    Text(text, color = Color.DarkGray, fontSize = 15.sp)
}
