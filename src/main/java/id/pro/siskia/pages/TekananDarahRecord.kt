/*
 * Groups three strings into one immutable value; the data class supplies equality, hashing and
 * copy.
 */
package id.pro.siskia.pages

data class TekananDarahRecord(
    val tanggal: String,
    val jam: String,
    val nilai: String
)
