package id.pro.siskia

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab of MainScreen's bottom bar.
 */
data class NavItem(
    val label: String,
    val icon: ImageVector
)
