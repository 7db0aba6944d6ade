/*
 * Small UI and service helpers: one shared MediaPlayer for the start and stop sounds, a
 * keyboard-visibility listener attached to a fragment's view, dp-to-pixel conversion, a fade-in
 * animation, hiding the soft keyboard, starting and stopping ForegroundService, and removing plus
 * signs.
 */
package com.jalletra.dirvercontacts.extention

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.services.ForegroundService

import kotlin.math.roundToInt

/**
 * Shared across calls so that playMedia can stop and release the previous player before creating
 * the next one, keeping one player alive at a time.
 */
var mp: MediaPlayer? = null
fun playMedia(context: Context, start:Boolean) {
    if (mp!= null && mp?.isPlaying == true){
        mp?.stop()
    }
    mp?.release()
    mp = MediaPlayer.create(context, if (start) R.raw.start else R.raw.stop)
    mp?.start()
}

fun Fragment.addKeyboardToggleListener(onKeyboardToggleAction:(isShowing:Boolean) -> Unit) :KeyboardToggleListener? {
    val keyboardToggleListener = KeyboardToggleListener(this.view, onKeyboardToggleAction)

    // When the fragment has no view yet, null is returned and the listener is never registered.
    val observer = this.view?.viewTreeObserver ?: return null
    observer.addOnGlobalLayoutListener(keyboardToggleListener)
    return keyboardToggleListener
}

fun View.dpToPx(dp: Float): Int {
    // For example, 16 dp on a screen with density 2.0 gives 32 px.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    ).roundToInt()
}

fun View.animateView(delay:Long = 0L){
    visibility = View.VISIBLE
    alpha = 0f
    // The view starts fully transparent and fades in over 500 ms while moving down by its own
    // current height.
    animate().translationY(height.toFloat())
        .alpha(1.0f)
        .setDuration(500)
        .setStartDelay(delay)
        .setListener(null)
}
fun Context.hideKeyboardFrom(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}


 fun Context.startMyService() {
    val serviceIntent = Intent(this, ForegroundService::class.java)
    ContextCompat.startForegroundService(this, serviceIntent)
}

 fun Context.stopMyService(){
    val serviceIntent = Intent(this, ForegroundService::class.java)
   stopService(serviceIntent)

}


fun String.removePlus() : String{
    // Removes every plus sign, not only a leading one; for example, "+1 555" becomes "1 555".
    return this.replace("+", "")
}
