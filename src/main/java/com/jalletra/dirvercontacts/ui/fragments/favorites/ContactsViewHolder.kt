/*
 * Displays one contact row. bind looks the row's phone number up in the device contacts provider,
 * then fills the avatar, name and number views. Lookups run synchronously through itemView's
 * content resolver and collect a nullable name and photo URI string in a ContactData holder. clear
 * puts every view back to the placeholder image or empty text, so a recycled holder shows nothing
 * from its previous contact; the adapter calls it before bind. The remove button is hidden by both
 * clear and bind.
 */
package com.jalletra.dirvercontacts.ui.fragments.favorites

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.model.Contact

import de.hdodenhof.circleimageview.CircleImageView

class ContactsViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * Has no declared type, so it holds findViewById's platform type; the views below are declared
     * nullable and are reached only through safe calls.
     */
    val contact_image = itemView.findViewById<CircleImageView>(
        R.id.contact_image
    )
    val remove_contact: ImageView? = itemView.findViewById(
        R.id.remove_favorite
    )
    val contact_name: AppCompatTextView? = itemView.findViewById(
        R.id.contact_name
    )
    val contact_numbers: AppCompatTextView? = itemView.findViewById(
        R.id.contact_numbers
    )

    /**
     * Resets the row to its empty look: placeholder avatar, blank texts and a hidden remove
     * button.
     */
    fun clear() {
        contact_image?.setImageDrawable(
            ContextCompat.getDrawable(
                contact_image.context,
                R.drawable.placeholder
            )
        )
        contact_name?.text = ""
        contact_numbers?.text = ""
        remove_contact?.visibility = View.GONE
    }


    /**
     * The number text always shows item.number as given, while the name comes from the provider
     * and stays null when no contact row matched.
     */
    fun bind(item: Contact) {
        val details = getContactDetailsByPhone(item.number)
        // A non-null photo string selects the String overload of setImage, which also treats an
        // empty string as having no photo.
        if(details.photo!=null)
            setImage(details.photo)
        else
            contact_image?.setImageDrawable(
                ContextCompat.getDrawable(
                    contact_image.context,
                    R.drawable.placeholder
                )
            )
        contact_name?.text = details.name
        contact_numbers?.text = item.number
        remove_contact?.visibility = View.GONE
    }


    /**
     * Joins the numbers one per line, for example ["555", "777"] becomes "555\n777".
     */
    private fun getNumbers(strings: List<String>): String {
        return strings.joinToString(separator = "\n")
    }

    /**
     * Hands the URI to Picasso, which loads it asynchronously into the avatar; a null URI shows
     * the placeholder instead.
     */
    private fun setImage(image: Uri?) {
        if (image != null)
            Picasso.get().load(
                image
            ).into(contact_image)
        else
            contact_image?.setImageDrawable(
                ContextCompat.getDrawable(
                    contact_image.context,
                    R.drawable.placeholder
                )
            )
    }

    /**
     * Parses the provider's photo URI string before loading it; a null or empty string shows the
     * placeholder.
     */
    private fun setImage(image: String?) {
        if (image != null && image.isNotEmpty())
            Picasso.get().load(
                Uri.parse(image)
            ).into(contact_image)
        else
            contact_image?.setImageDrawable(
                ContextCompat.getDrawable(
                    contact_image.context,
                    R.drawable.placeholder
                )
            )
    }

    /**
     * Decodes the raw image bytes synchronously on the calling thread; a null or zero-length array
     * shows the placeholder.
     */
    private fun setImage(image: ByteArray?) {
        if (image != null && image.isNotEmpty()) {
            val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size)
            contact_image.setImageBitmap(bitmap)
        } else
            contact_image.setImageDrawable(
                ContextCompat.getDrawable(
                    contact_image.context,
                    R.drawable.placeholder
                )
            )
    }

    /**
     * Queries the PhoneLookup filter URI for the encoded number and returns the display name of
     * the first row. It returns "?" when the cursor is null or empty.
     */
    fun getContactDisplayNameByNumber(number: String): String {
        val uri: Uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(number)
        )
        var name = "?"
        val contentResolver = itemView.context.contentResolver
        val contactLookup = contentResolver.query(
            uri, arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
            ), null, null, null
        )

        // The finally block closes the cursor even if reading the column throws.
        try {
            if (contactLookup != null && contactLookup.count > 0) {
                contactLookup.moveToNext()
                name =
                    contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            }
        } finally {
            contactLookup?.close()
        }
        return name
    }

    /**
     * Compares against the Phone.NUMBER column with plain equality, so the number must match the
     * stored text exactly. Returns the first row's contact id, or null when no row matches.
     */
    fun getContactId(context: Context, phoneNumber: String): String? {
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        val selection = "${ContactsContract.CommonDataKinds.Phone.NUMBER}=?"
        val selectionArgs = arrayOf(phoneNumber)
        val sortOrder = null

        val cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)

        // The match path closes the cursor itself before returning, so the close below covers only
        // a null or empty cursor.
        if (cursor != null && cursor.count != 0) {
            cursor.moveToFirst()
            val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
            cursor.close()
            return contactId
        }
        cursor?.close()
        return null
    }

    /**
     * A null number returns an empty ContactData. Otherwise the NUMBER selection is applied on top
     * of the PhoneLookup filter URI, and each returned row overwrites name and photo in turn.
     */
    fun getContactDetailsByPhone(phoneNumber: String?): ContactData {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val data = ContactData()
        if (phoneNumber == null) {
            return data
        }

        Log.d("Details", "---")
        Log.d("Details", "Contact : $phoneNumber")

        val cursor =
            itemView.context.contentResolver.query(uri, arrayOf(
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI,
            ), "${ContactsContract.CommonDataKinds.Phone.NUMBER}=?", arrayOf(phoneNumber), null)

        // The last matching row wins
        cursor?.use {
            // getColumnIndexOrThrow throws IllegalArgumentException when the projection lacks the
            // column, rather than returning -1.
            val uriColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)
            val nameColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameColumn)
                val uri = cursor.getString(uriColumn)
                data.name = name
                data.photo = uri
            }
        }

        return data
    }



    /**
     * Filters phone data rows by contact id instead of by number. A contact with several numbers
     * therefore yields several rows carrying the same name and photo, and each row is logged.
     */
    fun getContactDetails(contactId: Int?):ContactData {
        val data = ContactData()
        if (contactId == null) {
            return data
        }

        Log.d("Details", "---")
        Log.d("Details", "Contact : $contactId")

        val cursor =
            itemView.context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, arrayOf(
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.PHOTO_URI,
            ), "${ContactsContract.CommonDataKinds.Phone.CONTACT_ID}=?", arrayOf(contactId.toString()), null)

        cursor?.use {
            val uriColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_URI)
            val nameColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
            while (cursor.moveToNext()) {
                val name = cursor.getString(nameColumn)
                val uri = cursor.getString(uriColumn)
                data.name = name
                data.photo = uri
                Log.d("Details", "Name: $name")
                Log.d("Details", "Avatar URI: $uri")
            }
        }

        return data
    }

    /**
     * A mutable result holder; both fields stay null when nothing matched.
     */
    class ContactData{
        var photo:String? = null
        var name:String? = null
    }

    companion object {
        /**
         * Inflates with attachToRoot false, because RecyclerView adds the item view to the parent
         * itself.
         */
        fun create(viewGroup: ViewGroup): ContactsViewHolder {
            return ContactsViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.favorite_layout_item, viewGroup, false)
            )
        }

    }
}
