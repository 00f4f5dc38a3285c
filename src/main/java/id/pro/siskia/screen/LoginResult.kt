package id.pro.siskia.screen

/**
 * Every field but success defaults to null, so failures may carry just error.
 */
data class LoginResult(
    val success: Boolean,
    val token: String? = null,
    val username: String? = null,
    val nama: String? = null,
    val telp: String? = null,
    val email: String? = null,
    val alamat: String? = null,
    val id_px: String? = null,
    val error: String? = null
)
