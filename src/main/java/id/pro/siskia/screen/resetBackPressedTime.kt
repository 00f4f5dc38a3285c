package id.pro.siskia.screen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun resetBackPressedTime(backPressedTime: MutableState<Long>) {
    // Resets the stored press time to 0 after two seconds. If the coroutine is cancelled first,
    // the value is left as it was.
    delay(2000)
    backPressedTime.value = 0L
}
