/*
 * Shows a bottom sheet of three feedback choices and a cancel button. A click reports a choice
 * code to the listener given by setListener and then closes the sheet. The listener is cleared on
 * detach, so it has to be set again for any later attachment.
 */
package com.jalletra.dirvercontacts.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalletra.dirvercontacts.R

class FeedbackBottomDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {
    private var mListener: ItemClickListener? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.feedback_bottom_sheet, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in onCreateView.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(jalleTra.IamDriving.R.id.cancel).setOnClickListener(this)
        view.findViewById<View>(R.id.happy).setOnClickListener(this)
        view.findViewById<View>(R.id.confused).setOnClickListener(this)
        view.findViewById<View>(R.id.unhappy).setOnClickListener(this)
    }

    fun setListener(listener: ItemClickListener) {
        mListener = listener
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onClick(v: View) {
        // Codes sent to the listener are happy 0, unhappy 1 and confused 2, with -1 for cancel or
        // any other view.
        val type = when (v.id) {
            R.id.happy -> 0
            R.id.unhappy -> 1
            R.id.confused -> 2
            jalleTra.IamDriving.R.id.cancel -> {
                dismiss()
                -1
            }
            else -> -1
        }
        // The listener hears every click, including -1 for cancel. The call is skipped when no
        // listener is set.
        mListener?.onItemClick(type)
        dismiss()
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        val TAG: String = "ActionBottomDialog"
        fun newInstance(): FeedbackBottomDialogFragment {
            return FeedbackBottomDialogFragment()
        }
    }
}
