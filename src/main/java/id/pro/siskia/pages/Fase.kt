package id.pro.siskia.pages

/**
 * One week of pregnancy as PageFaseKehamilan shows it; weight and length are ready-made texts.
 */
data class Fase(
    val minggu: Int,
    val berat: String,
    val panjang: String,
    val deskripsi: String
)
