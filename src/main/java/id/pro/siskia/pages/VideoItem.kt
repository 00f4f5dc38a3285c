/*
 * Bundles a title with two URL strings as one immutable value compared field by field.
 */
package id.pro.siskia.pages

data class VideoItem(
    val title: String,
    val videoUrl: String,
    val thumbnailUrl: String
)
