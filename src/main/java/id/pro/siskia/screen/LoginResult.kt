package id.pro.siskia.screen

/**
 * Every field but isSuccess defaults to null, so failures may carry just errorMessage.
 */
data class LoginResult(
    val isSuccess: Boolean,
    val token: String? = null,
    val username: String? = null,
    val nama: String? = null,
    val telp: String? = null,
    val email: String? = null,
    val alamat: String? = null,
    val idPx: String? = null,
    val errorMessage: String? = null
)
