/*
 * Gives one place for the Firestore paths and reads and writes of the contacts store. Each user's
 * document sits under "db", keyed by number, and has an Additional subcollection holding the
 * Followers, Following and Statics documents. The version and privacy reads return pending tasks
 * for callers to listen to. The two counter functions increment a field in Statics and create the
 * document if the update reports it missing.
 */
package com.jalletra.dirvercontacts.extention

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase

object FirebaseExt {

    const val CONTACT_DATABASE = "db"
    const val PRIVACY = "Policy"
    const val PRIVACY_DOCUMENT = "policy"
    const val VERSIONS = "Versions"
    const val ANDROID_VERSION = "android"
    const val USER_FOLLOWING = "Following"
    const val USER_FOLLOWERS = "Followers"
    const val USER_IS_DRIVING = "isDriving"
    const val USER_ADDITIONAL = "Additional"


    /**
     * Created on first access, and shared by every reference built below.
     */
    val firestore: FirebaseFirestore by lazy {
        Firebase.firestore
    }

    fun contactsCollection(): CollectionReference = firestore.collection(CONTACT_DATABASE)

    /**
     * The number string is the document ID, so each number maps to one document, db/<number>.
     */
    fun getCurrentUserDocument(number: String): DocumentReference = contactsCollection().document(number)

    fun additionalRef(number: String): CollectionReference =
        firestore.collection(CONTACT_DATABASE).document(number).collection(USER_ADDITIONAL)

    fun getFollowerRef(number: String): DocumentReference = additionalRef(number).document(USER_FOLLOWERS)

    fun getFollowingRef(number: String): DocumentReference = additionalRef(number).document(USER_FOLLOWING)


    /**
     * The id argument is not stored; Version.notify holds the ordinal, which matches the listed
     * values SKIP 0, OPTIONAL 1, MANDATORY 2.
     */
    enum class NotifyNumbers(id: Int) {
        SKIP(0), OPTIONAL(1), MANDATORY(2)
    }

    /**
     * Mutable properties with defaults give a no-argument constructor for Firestore object
     * mapping; a missing notify reads as SKIP.
     */
    data class Version(
        var link: String = "",
        var notify: Int = NotifyNumbers.SKIP.ordinal,
        var version: String = "",
    )

    data class Privacy(
        var androidP: String = "",
        var policy: String = "",
        var policyUrl: String = "",
        var termsUrl: String = "",
    )


    fun getCurrentVersion(): Task<DocumentSnapshot> {
        return firestore.collection(VERSIONS).document(ANDROID_VERSION).get()
    }

    /**
     * A getter, so every access starts a new read of Policy/policy.
     */
    val privacy: Task<DocumentSnapshot> get() {
        return firestore.collection(PRIVACY).document(PRIVACY_DOCUMENT).get()
    }


    fun updateAppRunCount(
        number: String
    ) {
        val additionalRef: DocumentReference = firestore
            .collection(CONTACT_DATABASE)
            .document(number)
            .collection(USER_ADDITIONAL)
            .document("Statics")


        // The increment runs on the server, so overlapping calls add up; update fails if Statics
        // does not exist.
        additionalRef.update("runCount", FieldValue.increment(1))
            .addOnCompleteListener {
                if (!it.isSuccessful) {
                    val exception = it.exception as FirebaseFirestoreException
                    // NOT_FOUND: the statistics document doesn't exist yet
                    if (exception.code == FirebaseFirestoreException.Code.NOT_FOUND) {
                        // The document is missing, so it is created with runCount 1, counting this
                        // run; other failures are ignored.
                        additionalRef.set(hashMapOf("runCount" to 1))
                    }
                }
            }
    }

    fun updateEditContactCount(
        number: String
    ) {
        val additionalRef: DocumentReference = firestore
            .collection(CONTACT_DATABASE)
            .document(number)
            .collection(USER_ADDITIONAL)
            .document("Statics")


        additionalRef.update("contactsEdited", FieldValue.increment(1))
            .addOnCompleteListener {
                if (!it.isSuccessful) {
                    val exception = it.exception as FirebaseFirestoreException
                    // NOT_FOUND: the statistics document doesn't exist yet
                    if (exception.code == FirebaseFirestoreException.Code.NOT_FOUND) {
                        // If only contactsEdited exists, a later runCount increment on the missing
                        // field starts from zero.
                        additionalRef.set(hashMapOf("contactsEdited" to 1))
                    }
                }
            }
    }

}
