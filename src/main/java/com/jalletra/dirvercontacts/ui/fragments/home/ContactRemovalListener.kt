/*
 * Singleton completion listener for the batches that delete this user's follower field, writing a
 * debug log only when the commit succeeds.
 */
package com.jalletra.dirvercontacts.ui.fragments.home

import android.util.Log

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object ContactRemovalListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("", "")
        }
    }
}
