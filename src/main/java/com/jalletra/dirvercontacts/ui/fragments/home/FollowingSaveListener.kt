/*
 * Completion listener for the merge of the following map that FollowingStatusListener writes to
 * the current user's document.
 */
package com.jalletra.dirvercontacts.ui.fragments.home

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object FollowingSaveListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {

    }
}
