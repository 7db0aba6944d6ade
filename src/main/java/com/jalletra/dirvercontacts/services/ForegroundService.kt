/*
 * Runs a foreground service that keeps an ongoing notification up while it turns a Firestore
 * document into contact updates. Each start registers a receiver for the notification's close
 * button, posts the notification and then attaches a snapshot listener on the following reference
 * for userPhoneNumber. Each snapshot clears the shared driving-contact list, then looks every key
 * up as a number in the repository and updates that contact when one is found. The companion
 * object shares state with the rest of the app: the running instance, a LiveData of driving
 * contacts, and a flag that is false from creation until a start finishes and again after
 * destruction.
 */
package com.jalletra.dirvercontacts.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.google.firebase.firestore.ListenerRegistration
import com.jalletra.dirvercontacts.DialogActivity
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.repository
import com.jalletra.dirvercontacts.userPhoneNumber
import com.jalletra.dirvercontacts.extention.FirebaseExt
import com.jalletra.dirvercontacts.extention.updateContactName
import com.jalletra.dirvercontacts.model.Contact
import com.jalletra.dirvercontacts.ui.activities.SplashActivity

import kotlinx.coroutines.runBlocking

const val CHANNEL_ID = "ForegroundServiceChannel"
const val CLOSE_NOTIFICATION_ACTION = "com.jalletra.dirvercontacts.CLOSE_NOTIFICATION_ACTION"

class ForegroundService : Service() {

    /**
     * These members are shared by every instance and reachable without one, so other components
     * can read them through the class.
     */
    companion object {
        var serviceInstance: ForegroundService? = null

        private val driving = MutableLiveData<List<Contact>>()
        val serviceLiveData = MutableLiveData(true)
        var drivingContact = ArrayList<Contact>()

        fun getDrivingContacts() = driving

        /**
         * The LiveData is given the same list object that this call mutated, so observers hold a
         * reference that later add and remove calls keep changing.
         */
        fun addDrivingContact(contact: Contact) {
            drivingContact.add(contact)
            driving.value = drivingContact
        }

        fun removeDrivingContact(contact: Contact) {
            drivingContact.remove(contact)
            driving.value = drivingContact
        }

        fun removeAllDrivingContact() {
            // This assigns a fresh list instead of clearing the old one, so lists already handed
            // to observers stop changing.
            drivingContact = ArrayList<Contact>()
            driving.value = drivingContact

        }

        // check if the service is created and still responding
        fun isServiceCreated(): Boolean {
            return try {
                // The result is true only while onCreate has run and onDestroy has not yet cleared
                // the instance.
                serviceInstance != null && serviceInstance?.ping() ?: false
            } catch (e: NullPointerException) {
                // could not ping!
                false
            }
        }
    }


    override fun onCreate() {
        super.onCreate()
        serviceInstance = this
        updateLiveData(false)
    }

    private fun registerBroadcastReceiver() {
        // A repeated start replaces the receiver; the old one is unregistered first.
        receiver?.let { unregisterReceiver(it) }
        receiver = NotificationReceiver()
        val intentFilter = IntentFilter().apply {
            addAction(CLOSE_NOTIFICATION_ACTION)
        }
        registerReceiver(receiver, intentFilter)
    }

    class NotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action matches no branch and is ignored.
            when (intent?.action.orEmpty()) {
                CLOSE_NOTIFICATION_ACTION -> {
                    //close the status bar first
                    context?.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

                    val myIntent = Intent(context, DialogActivity::class.java)
                    // Starting an activity from a receiver context needs a new task.
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context?.startActivity(myIntent)
                }
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private var listener: ListenerRegistration? = null
    private var receiver: NotificationReceiver? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        registerBroadcastReceiver()

        createNotificationChannel()
        val notificationIntent = Intent(this, SplashActivity::class.java)
        // These flags reuse an existing SplashActivity at the top of the task instead of stacking
        // another one.
        notificationIntent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
        )

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .apply {
                    setContentIntent(pendingIntent)
                    setSmallIcon(R.drawable.car)

                    val largeIcon = ContextCompat.getDrawable(this@ForegroundService, R.drawable.car) as BitmapDrawable?
                    setLargeIcon(largeIcon!!.bitmap)
                    setOngoing(true)
                    setWhen(System.currentTimeMillis())
                }

        /**
         * Button close notification
         */
        // Get the layouts to use in the custom notification
        val notificationLayout = RemoteViews(packageName, R.layout.custom_notification_small)

        // click button close
        val successIntent = Intent().apply {
            // The intent names only an action, so it reaches just the receiver whose filter
            // matches it, which registerBroadcastReceiver sets up.
            action = CLOSE_NOTIFICATION_ACTION
        }

        val successPendingIntent: PendingIntent = PendingIntent.getBroadcast(this, 12345, successIntent, 0)
        // Apply the layouts to the notification
        notificationLayout.setOnClickPendingIntent(R.id.closeNotification, successPendingIntent)

        // The custom layout with the close button replaces the standard collapsed content.
        notification.setCustomContentView(notificationLayout)

        // Posting through startForeground marks the service as foreground under notification id 1.
        startForeground(1, notification.build())

        listenForFirebase()

        // The flag turns true only after the notification and listener are in place.
        updateLiveData(true)

        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY
    }


    private fun updateLiveData(value: Boolean) {
        serviceLiveData.value = value
    }

    /**
     * listen to the following list in firebase and update the matching contacts
     */
    private fun listenForFirebase() {
        // A repeated start replaces the listener; the old one is removed first.
        listener?.remove()
        listener =
            FirebaseExt.getFollowingRef(userPhoneNumber)
                .addSnapshotListener { value, error ->
                    if (error == null && value != null && value.exists()) {
                        val data = value.data
                        if (data != null) {
                            removeAllDrivingContact()
                            for (key in data.keys) {
                                // A value that is not a Boolean counts as false, so {"555": true,
                                // "777": "x"} gives calls ("555", true) and ("777", false).
                                addCarToContact(key, data[key] as? Boolean == true)
                            }
                        }
                    }
                }
    }

    // if the contact is found, update its name
    fun addCarToContact(number: String, addCar: Boolean) {
        val contact = getContact(number)
        contact?.let { applicationContext.updateContactName(contact, addCar) }
    }

    // get contact from the repository
    fun getContact(number: String): Contact? {
        // runBlocking holds the calling thread, here the snapshot callback, until the repository
        // lookup returns.
        return runBlocking {
            repository.getContactFromPhone(number)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed first so no snapshot arrives after the instance is cleared.
        listener?.remove()
        serviceInstance = null
        receiver?.let {
            unregisterReceiver(it)
        }
        updateLiveData(false)
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26, and older versions post the notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "ContactsCarUpdaterService",
                NotificationManager.IMPORTANCE_MIN //minimum importance
            )
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(serviceChannel)
        }
    }

    // Check if service still running
    private fun ping(): Boolean {
        return true
    }
}
