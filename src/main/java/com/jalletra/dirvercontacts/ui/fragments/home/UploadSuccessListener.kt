package com.jalletra.dirvercontacts.ui.fragments.home

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Adds one to the model's successCount for each successful task; a failed task leaves it
 * unchanged and clears the model's uploading flag.
 */
internal class UploadSuccessListener(private val model: HomeViewModel) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            model.successCount++
        } else model.contactUploading.postValue(false)
    }
}
