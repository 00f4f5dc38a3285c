package id.pro.siskia.pages

/**
 * One news item of the "Wawasan Mama" feed: its title and the link that PageWebViewBerita opens.
 */
data class RssItem(
    val title: String,
    val link: String
)
