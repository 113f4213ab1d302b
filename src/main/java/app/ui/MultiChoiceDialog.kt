/*
 * Builds the content view for a dialog that offers two to four labelled choices and resumes a
 * suspended coroutine with the value paired with the tapped choice. createView inflates the
 * layout, fills in the message and each option's label from DialogData, and wires each click to a
 * handler. Each handler resumes the continuation and then dismisses the dialog.
 */
package app.ui

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import nl.wellaria.vlaanderen.R
import kotlinx.coroutines.CancellableContinuation

object MultiChoiceDialog {
    fun<T> createView(
        inflater: LayoutInflater,
        dialog: Dialog,
        dialogData: DialogData<T>,
        continuation: CancellableContinuation<T>
    ): View {
        // The view is inflated without a parent and is not attached, so it only shows once the
        // caller places it in the dialog.
        return inflater.inflate(R.layout.multi_choice_dialog_layout, null, false).apply {
            findViewById<TextView>(R.id.text_message)!!.text = dialogData.description

            findViewById<TextView>(R.id.first_option)!!.let {
                // Each option is a Pair: the first half is the visible label and the second half
                // is the value returned to the suspended call.
                it.text = dialogData.firstOption.first
                it.setOnClickListener { view ->
                    onFirstOptionClick(continuation, dialogData, dialog, view)
                }
            }

            findViewById<TextView>(R.id.second_option)!!.let {
                it.text = dialogData.secondOption.first
                it.setOnClickListener { view ->
                    onSecondOptionClick(continuation, dialogData, dialog, view)
                }
            }

            // A null third or fourth option leaves its view as the layout defines it, with no text
            // or listener set.
            dialogData.thirdOption?.let { option ->
                findViewById<TextView>(R.id.third_option)!!.let {
                    it.visibility = View.VISIBLE
                    it.text = option.first
                    it.setOnClickListener { view ->
                        onThirdOptionClick(continuation, option, dialog, view)
                    }
                }
            }

            dialogData.fourthOption?.let { option ->
                findViewById<TextView>(R.id.fourth_option)!!.let {
                    it.visibility = View.VISIBLE
                    it.text = option.first
                    it.setOnClickListener { view ->
                        onFourthOptionClick(continuation, option, dialog, view)
                    }
                }
            }
        }
    }

    /**
     * The continuation is resumed with the option's value before the dialog is dismissed.
     */
    private fun<T> onFirstOptionClick(continuation: CancellableContinuation<T>, dialogData: DialogData<T>,
                                      dialog: Dialog, view: View) {
        continuation.resumeWith(Result.success(dialogData.firstOption.second))
        dialog.dismiss()
    }

    private fun<T> onSecondOptionClick(continuation: CancellableContinuation<T>, dialogData: DialogData<T>,
                                       dialog: Dialog, view: View) {
        continuation.resumeWith(Result.success(dialogData.secondOption.second))
        dialog.dismiss()
    }

    /**
     * The third and fourth handlers take the already unwrapped Pair because those options are
     * nullable in DialogData.
     */
    private fun<T> onThirdOptionClick(continuation: CancellableContinuation<T>, option: Pair<String, T>,
                                      dialog: Dialog, view: View) {
        continuation.resumeWith(Result.success(option.second))
        dialog.dismiss()
    }

    private fun<T> onFourthOptionClick(continuation: CancellableContinuation<T>, option: Pair<String, T>,
                                      dialog: Dialog, view: View) {
        continuation.resumeWith(Result.success(option.second))
        dialog.dismiss()
    }
}
