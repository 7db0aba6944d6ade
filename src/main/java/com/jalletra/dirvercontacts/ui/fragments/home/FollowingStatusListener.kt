/*
 * Handles the fetch of one contact's document. When the driving field is present, it records its
 * value under the contact's number in a map shared by all listeners from one getFollowingStatuses
 * call. It then merges the whole map into the current user's following document. Each save
 * therefore carries every status gathered so far. A failed fetch or a missing field writes
 * nothing.
 */
package com.jalletra.dirvercontacts.ui.fragments.home

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.SetOptions
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.model.Contact

internal class FollowingStatusListener(
    private val contact: Contact,
    private val followingMap: HashMap<String, Boolean>
) :
    OnCompleteListener<DocumentSnapshot> {

    override fun onComplete(task: Task<DocumentSnapshot>) {
        if (task.isSuccessful && task.result != null) {

            task.result?.let {
                if (it.contains(FirebaseExt.USER_IS_DRIVING)) {
                    // A present but null or non-boolean value is stored as false.
                    val status = it.getBoolean(FirebaseExt.USER_IS_DRIVING) ?: false
                    followingMap[contact.number] = status
                    FirebaseExt.getFollowingRef(userPhoneNumber)
                        .set(followingMap, SetOptions.merge())
                        .addOnCompleteListener(FollowingSaveListener)
                }
            }
        }
    }
}
