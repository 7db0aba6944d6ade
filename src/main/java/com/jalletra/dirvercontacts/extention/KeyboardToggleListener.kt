/*
 * Reports whether the soft keyboard is visible by comparing a view's height with its window root
 * on each layout pass.
 */
package com.jalletra.dirvercontacts.extention

import android.view.View
import android.view.ViewTreeObserver

class KeyboardToggleListener(
    private val root: View?,
    private val onKeyboardToggleAction: (isKeyboardVisible: Boolean) -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        root?.let {
            val rootViewHeight = it.rootView.height
            // For example, a root of 2000 px and a view of 1200 px give 800, which counts as
            // visible if above dpToPx(200f).
            val diff = rootViewHeight - it.height
            val isVisible =
                diff > it.dpToPx(
                    200f
                )

            onKeyboardToggleAction.invoke(isVisible)
        }
    }
}
