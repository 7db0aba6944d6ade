@file:JvmName("Harness")

package com.jalletra.dirvercontacts

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.jalletra.dirvercontacts.data.saveToSharedPreference
import com.jalletra.dirvercontacts.extention.FirebaseExt
import contactsstore.ContactsStoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * The one user of every test: the app caches the saved number for the whole process (DI.kt).
 */
const val USER = "+12025550100"

val app: App get() = RuntimeEnvironment.getApplication() as App

/**
 * Does the phone's part that Robolectric leaves out: creates the providers of the app's manifest
 * (Picasso's) and provides the contacts store.
 */
fun phone(): ContactsStoreProvider {
    // Frames come only as the clock moves, as on a phone: LoginFragment relays itself out on each.
    ShadowChoreographer.setPaused(true)
    // A process has one Application; the view models' shared factory would keep an earlier test's.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
        .apply { isAccessible = true }.set(null, null)
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
    return Robolectric.setupContentProvider(ContactsStoreProvider::class.java, ContactsContract.AUTHORITY)
}

/** A user who has signed in as USER, optionally with contact access granted. */
fun signedIn(contactAccess: Boolean = true) {
    app.saveToSharedPreference("first_time", false)
    app.saveToSharedPreference("user_phone_number", USER)
    if (contactAccess) shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
}

/** Writes a document as the service's admin would. */
fun adminSet(collection: String, document: String, data: Map<String, Any?>) {
    FirebaseExt.firestore.collection(collection).document(document).set(data)
    idle()
}

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Runs the main looper until the condition holds; work on background threads gets time too. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        idle(50)
        Thread.sleep(20)
    }
}

fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

fun snackbarText(activity: Activity): String? {
    idle()
    return activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
