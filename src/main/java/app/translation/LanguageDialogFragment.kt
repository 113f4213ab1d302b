/*
 * Bottom sheet that lets the user pick one language from a LanguagesModel passed in the fragment's
 * arguments. When the view is created, the fragment injects the translator, sets the translated
 * title and subtitle, and binds a LanguageAdapter over the available languages. A tap on a row
 * posts its code as the "select_lang" fragment result under "result_chosen_lang" and closes the
 * sheet. Whoever shows this sheet must listen for that key to receive the choice.
 */
package app.translation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.lang.LanguagesModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.di3.TranslationService
import app.ui.imageoverlay.collapse
import app.ui.imageoverlay.limitWidth
import javax.inject.Inject
import nl.wellaria.vlaanderen.R
import app.translation.LanguageAdapter.LanguageClickListener

class LanguageDialogFragment() : BottomSheetDialogFragment() {

    /**
     * The model goes into arguments rather than a field because the framework recreates fragments
     * through the empty constructor and restores only their arguments.
     */
    constructor(model: LanguagesModel) : this() {
        arguments = bundleOf(ARG_MODEL to model)
    }

    @Inject
    lateinit var translator: TranslationService

    private var recyclerView: RecyclerView? = null

    override fun getTheme() = R.style.BottomSheetTheme

    private val clickListener = LanguageClickListener { langCode ->
        setFragmentResult("select_lang", bundleOf("result_chosen_lang" to langCode))
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.choose_lang_fragment, container)
    }

    /**
     * Detaches the adapter so the torn-down view no longer holds the adapter or this fragment's
     * click listener.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView?.adapter = null
    }

    override fun onStart() {
        super.onStart()
        collapse()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to run before translator is read in the lines below.
        ExApplication.injector().inject(this)

        with(view) {
            findViewById<View>(R.id.close)!!.setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.title)!!.text = translator.translate("sg.ui.language")
            findViewById<TextView>(R.id.subtitle)!!.text = translator.translate("sg.ui.language.desc")
        }
        limitWidth()

        // requireArguments throws if no arguments were set, and the cast fails unless a
        // LanguagesModel is stored under ARG_MODEL, so the sheet must be built through the model
        // constructor.
        val model = requireArguments().get(ARG_MODEL) as LanguagesModel

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            adapter = LanguageAdapter(items = model.availableLanguages, clickListener = clickListener)
        }
    }

    companion object {

        private const val ARG_MODEL = "arg_model"
    }
}
