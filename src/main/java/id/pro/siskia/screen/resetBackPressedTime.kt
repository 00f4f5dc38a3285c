/*
 * Waits two seconds, then resets the back-press time to 0 through the callback.
 */
package id.pro.siskia.screen

import kotlinx.coroutines.delay

suspend fun resetBackPressedTime(backPressedTime: (Long) -> Unit) {
    delay(2000)
    backPressedTime(0L)
}
