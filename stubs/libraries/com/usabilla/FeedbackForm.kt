// Stand-in for the feedback-form service (Usabilla), whose SDK the registry does not serve: a plain
// form of its own (a text field and a send button) for the form id that the app hands it. Sent
// feedback is kept in memory (sent) and goes to no server; sending closes the form with the close
// broadcast that the app's form screen listens for.
package com.usabilla

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class FeedbackForm : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val feedback = EditText(context).apply { minLines = 4 }
        val send = Button(context).apply {
            text = "Versturen"
            setOnClickListener {
                sent += requireArguments().getString(FORM_ID).orEmpty() to feedback.text.toString()
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(CLOSE_FORM))
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(feedback)
            addView(send)
        }
    }

    companion object {
        const val CLOSE_FORM = "com.usabilla.closeForm"
        private const val FORM_ID = "formId"

        /** The feedback sent in this run: form id and text. */
        val sent = mutableListOf<Pair<String, String>>()

        fun newInstance(formId: String) = FeedbackForm().apply { arguments = bundleOf(FORM_ID to formId) }
    }
}
