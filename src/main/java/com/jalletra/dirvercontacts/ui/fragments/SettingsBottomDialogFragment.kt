/*
 * Shows a themed bottom sheet with three actions: app intro, service toggle and cancel. Each tap
 * is reported to a registered listener as a position code, and then the sheet is dismissed. The
 * service checkbox starts from a saved shared-preference value, which defaults to true. Toggling
 * the checkbox is forwarded as a click on the service row, so both paths report the same position.
 * A caller registers through setListener after creating the sheet. The reference is cleared on
 * detach, so no callback reaches a detached host.
 */
package com.jalletra.dirvercontacts.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalletra.dirvercontacts.R
import com.jalletra.dirvercontacts.data.SERVICES_STATE_RUNING
import com.jalletra.dirvercontacts.data.getSavedFromSharedPreference

/**
 * Bottom sheet with the settings actions.
 */
class SettingsBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.settings_bottom_sheet, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate, before the dialog is built, so the custom bottom-sheet theme applies
        // to it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.app_intro).setOnClickListener(this)
        view.findViewById<View>(jalleTra.IamDriving.R.id.cancel).setOnClickListener(this)
        val serviceCheckbox = view.findViewById<View>(R.id.service_checkbox)
        serviceCheckbox.setOnClickListener(this)
        val box = view.findViewById<CheckBox>(R.id.checkbox)
        // The checked state is set before the change listener is attached, so loading the saved
        // value does not fire a click.
        box.isChecked = view.context.getSavedFromSharedPreference(SERVICES_STATE_RUNING, true)
        // Any toggle calls performClick on the service row, which runs onClick with position 1 and
        // dismisses the sheet.
        box.setOnCheckedChangeListener { _, _ ->
            serviceCheckbox?.performClick()
        }
    }

    fun setListener(listener: ItemClickListener) {
        mListener = listener
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Codes are 0 for intro, 1 for the service row, and -1 for cancel or any other view. The
     * listener is called even for -1. The cancel branch dismisses once, and dismiss is called
     * again after the listener.
     */
    override fun onClick(view: View) {
        val position = when (view.id) {
            R.id.app_intro -> 0
            jalleTra.IamDriving.R.id.cancel -> {
                dismiss()
                -1
            }
            R.id.service_checkbox -> 1
            else -> -1
        }
        mListener?.onItemClick(position)
        dismiss()
    }

    /**
     * This is null until setListener is called and reset to null in onDetach. While it is null,
     * clicks still dismiss the sheet.
     */
    private var mListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    companion object {

        val TAG = "ActionBottomDialog"

        fun newInstance(): SettingsBottomDialogFragment {
            return SettingsBottomDialogFragment()
        }
    }
}
