/*
 * Edits a member's nickname, kids flag and avatar, and lets the user remove an existing member.
 * show2 swaps the fragment in with shared-element transitions. onViewCreated reads the member from
 * the activity-scoped MembersViewModel, fills the views and collects two flows while resumed. The
 * chosenAvatar flow updates memberToEdit.icon. Each memberEditResult emission pops the fragment.
 * saveMember only validates the nickname and hands the mutated member to the view model.
 * Navigating back waits for the view model to emit a result. The keyboard listener registered in
 * onAttach is removed again in onDetach.
 */
package app.member.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet
import app.actions.AnalyticsTracker
import app.di3.TranslationService
import app.ui.hideKeyboard
import kotlinx.coroutines.flow.filterNotNull
import app.ui.showKeyboard
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider2
import app.ui.addKeyboardListener
import app.ui.removeKeyboardListener
import app.ui.imageoverlay.setTransitionNameCompat
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import java.util.regex.Pattern
import javax.inject.Inject

class MemberEditFragment : Fragment(R.layout.fragment_edit_member) {

    companion object {
        private val TAG = MemberEditFragment::class.simpleName

        val fragmentTag: String?
            get() = TAG

        /**
         * Replaces whatever is in containerId and adds the entry to the back stack under
         * fragmentTag, so goBack pops it. Each non-null view is registered as a shared element
         * under its transition name, or an empty string when it has none.
         */
        fun show2(fm: FragmentManager, containerId: Int, sharedAvatar: View? = null, sharedEdit: View? = null) {
            val transaction = fm.beginTransaction()
            val newFragment = MemberEditFragment()
            transaction.replace(containerId, newFragment, fragmentTag)
            sharedAvatar?.let { transaction.addSharedElement(it, ViewCompat.getTransitionName(it) ?: "") }
            sharedEdit?.let { transaction.addSharedElement(it, ViewCompat.getTransitionName(it) ?: "") }
            transaction.addToBackStack(fragmentTag).commit()
        }
    }

    @Inject
    lateinit var translator: TranslationService

    /**
     * Scoped to the activity's ViewModelStore, so the instance outlives this fragment and is
     * shared with any fragment of the same activity that requests it this way.
     */
    private val viewModel: MembersViewModel by createViewModelLazy(
        MembersViewModel::class,
        { requireActivity().viewModelStore },
        factoryProducer = { ViewModelFactoryProvider2() }
    )
    /**
     * These view references are filled by bindViews, and every use goes through a safe call.
     */
    private var back: AppCompatImageView? = null
    private var save: MaterialButton? = null
    private var memberAvatar: MemberAvatar? = null
    private var memberNickname: AppCompatTextView? = null
    private var nicknameInput: TextInputLayout? = null
    private var nickname: TextInputEditText? = null
    private var memberEdit: FontImageView? = null
    private var isKids: SwitchMaterial? = null
    private var removeMember: MaterialButton? = null
    private var title: AppCompatTextView? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws. saveMember and the avatar collector
     * mutate its fields in place.
     */
    private lateinit var memberToEdit: Member
    /**
     * The whole text must match, so an empty nickname fails, and so does one containing a line
     * break, because "." skips line terminators by default. A single space passes.
     */
    private val nicknamePattern = Pattern.compile(".+")
    private var divider: View? = null
    private var memberLimitation: AppCompatTextView? = null
    /**
     * Looked up again from AppComponentHolder on every access.
     */
    private val analyticsTracker: AnalyticsTracker
        get() = AppComponentHolder.instance.getApiComponent()
    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Clears the activity's member result before popping, then resets the chosen avatar in the
     * shared view model.
     */
    private fun finishEditing() {
        requireActivity().setMemberResult(null)
        goBack()
        viewModel.clearChosenAvatar()
    }

    /**
     * Each !! throws if the layout lacks that id, so the layout and these ids must stay in step.
     */
    private fun bindViews(containerView: View) {
        back = containerView.findViewById(R.id.back)!!
        save = containerView.findViewById(R.id.save)!!
        memberAvatar = containerView.findViewById(R.id.member_avatar)!!
        memberNickname = containerView.findViewById(R.id.member_nickname)!!
        nicknameInput = containerView.findViewById(R.id.nickname_input)!!
        isKids = containerView.findViewById(R.id.is_kids)!!
        removeMember = containerView.findViewById(R.id.remove_member)!!
        divider = containerView.findViewById(R.id.divider)!!
        nickname = containerView.findViewById(R.id.nickname)!!
        memberEdit = containerView.findViewById(R.id.member_edit)!!
        memberLimitation = containerView.findViewById(R.id.member_limitation)!!
        title = containerView.findViewById(R.id.title)!!
    }

    private fun goBack() {
        requireActivity().onBackPressed()
    }

    /**
     * Runs in lifecycleScope because the translations suspend; the dialog appears only after all
     * of them return. "Yes" repeats the finishEditing steps when selectMember returns false. "No"
     * only dismisses.
     */
    private fun confirmRemove() {
        lifecycleScope.launch {
            val dialogTitle = translator.translateArrayAsync("sg.ui.osd.member.remove.title", memberToEdit.name)
            val dialogMessage = translator.translateArrayAsync("sg.ui.osd.member.remove.desc")
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(translator.translateArrayAsync("sg.ui.action.yes")) { _, _ ->
                    if (!viewModel.selectMember(memberToEdit)) {
                        requireActivity().setMemberResult(null)
                        goBack()
                        viewModel.clearChosenAvatar()
                    }
                }
                .setNegativeButton(translator.translateArrayAsync("sg.ui.action.no"), null)
                .create().show()
        }
    }

    /**
     * Clears the error after every edit, so a message from a failed save vanishes as soon as the
     * user types.
     */
    private val nicknameWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            setNicknameError("")
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    }

    /**
     * A blank message disables the error display, so an empty string hides the error.
     */
    private fun setNicknameError(errorMessage: String) {
        nicknameInput?.apply {
            isErrorEnabled = errorMessage.isNotBlank()
            error = errorMessage
        }
    }

    /**
     * Example: an empty nickname fails the pattern and shows the translated "required" text. A
     * null translation becomes "" and leaves no error. For an existing member with kids=false,
     * checking the switch triggers trackKidsModeToggle(true). A new member (blank id) is always
     * tracked. Saving does not navigate; the memberEditResult collector does.
     */
    private fun saveMember() {
        if (nicknamePattern.matcher(nickname?.text.toString()).matches()) {
            nickname?.let { requireActivity().hideKeyboard(it) }
            memberToEdit.name = nickname?.text.toString()
            if (memberToEdit.id.isBlank() || memberToEdit.kids != isKids?.isChecked) {
                analyticsTracker.trackKidsModeToggle(isKids?.isChecked ?: false)
            }

            memberToEdit.kids = isKids?.isChecked ?: false
            viewModel.saveMember(memberToEdit)
            viewModel.clearChosenAvatar()
        } else
            lifecycleScope.launch {
                setNicknameError(translator.translateArrayAsync("sg.ui.member.name.required").orEmpty())
            }
    }

    private fun showAvatar(memberIcon: MemberIcon) {
        memberAvatar?.setAvatar(memberIcon.url)
    }

    /**
     * The "0" member gets the limitation text; isNew picks the title key.
     */
    private fun bindTexts(isNew: Boolean) {
        lifecycleScope.launch {
            if (memberToEdit.id == "0")
                memberLimitation?.apply {
                    visibility = View.VISIBLE
                    text = translator.translateArrayAsync("sg.ui.member.default.desc")
                }
            title?.text = translator.translateArrayAsync(if (isNew) "sg.ui.member.new" else "sg.ui.member.edit")
            save?.text = translator.translateArrayAsync("sg.ui.action.save")
            nicknameInput?.hint = translator.translateArrayAsync("sg.ui.member.name")
            isKids?.text = translator.translateArrayAsync("sg.ui.member.kids")
            removeMember?.text = translator.translateArrayAsync("sg.ui.member.remove")
        }
    }

    /**
     * Closing the keyboard clears the nickname focus; opening it requests focus. The returned
     * listener is kept for removal in onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        keyboardVisibilityListener = requireActivity().addKeyboardListener { isOpen ->
            if (isOpen.not()) {
                nickname?.clearFocus()

            } else {
                nickname?.requestFocus()
            }
        }
    }

    /**
     * Injection happens before super.onCreate. The enter transition is postponed until
     * onViewCreated has set the transition names. The same TransitionSet serves both entering and
     * returning.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ExApplication.AppComponentAccessor.appComponent().inject(this)
        postponeEnterTransition()
        val transition = TransitionSet()
        transition.duration = requireContext().resources.getInteger(R.integer.shared_element_transition_duration).toLong()
        transition.interpolator = FastOutSlowInInterpolator()
        transition.addTransition(ChangeBounds())
        transition.addTransition(ChangeClipBounds())
        transition.addTransition(ChangeTransform())
        sharedElementEnterTransition = transition
        sharedElementReturnTransition = transition
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The avatar is cleared only while an activity is still attached.
     */
    override fun onDetach() {
        if (activity != null)
            viewModel.clearChosenAvatar()
        keyboardVisibilityListener?.let {
            requireActivity().removeKeyboardListener(it)
        }
        super.onDetach()
    }

    /**
     * memberToEdit must be read before any listener or text binding uses it. chooseAvatar seeds
     * the view model with the member's current icon.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(view)
        memberToEdit = viewModel.getMemberToEdit()
        viewModel.chooseAvatar(memberToEdit.icon)
        back?.setOnClickListener { goBack() }
        save?.setOnClickListener { saveMember() }
        // Id "0" hides the divider, the remove button and the kids switch. A blank id means a new
        // member, with nothing to remove. Any other id opens the confirmation dialog.
        if (memberToEdit.id == "0") {
            divider?.visibility = View.GONE
            removeMember?.visibility = View.GONE
            isKids?.visibility = View.GONE
        } else
            if (memberToEdit.id.isBlank()) removeMember?.visibility = View.GONE
            else removeMember?.setOnClickListener { confirmRemove() }
        bindTexts(memberToEdit.id.isBlank())
        memberNickname?.visibility = View.GONE
        // Opens the picker in fragment_container; its choice returns through chosenAvatar.
        view.findViewById<MemberAvatar>(R.id.member_avatar)?.setOnClickListener {
            MemberAvatarPickerFragment.show(parentFragmentManager, R.id.fragment_container)
        }
        showAvatar(memberToEdit.icon)
        nickname?.apply {
            setText(memberToEdit.name)
            requestFocus()
            addTextChangedListener(nicknameWatcher)
            // The filter is installed after setText, so the stored name is loaded unfiltered and
            // only later input is checked.
            filters = arrayOf(NicknameFilter())
            requireContext().showKeyboard(this)
        }
        isKids?.isChecked = memberToEdit.kids
        // launchWhenResumed suspends collection while this fragment is not resumed. A picked
        // avatar is therefore applied on return. The image is preloaded only for a non-blank url
        // that differs from the initial avatar. Assigning icon makes the next save carry it.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.chosenAvatar.filterNotNull().collect { avatar ->
                if (!avatar.url.isBlank() && !viewModel.isInitialAvatar()) ExApplication.AppComponentAccessor.imageComponent().imageLoader().preload(avatar.url)
                memberToEdit.icon = avatar
                showAvatar(avatar)
            }
        }
        // Every emission finishes editing, whatever value it holds.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.memberEditResult.collect {
                finishEditing()
            }
        }
        // Names are the member id plus a suffix, for example id "42" gives "42avatar" and
        // "42edit". They must equal the names passed to addSharedElement in show2 for the views to
        // be matched.
        memberAvatar?.also {
            it.setTransitionNameCompat("${memberToEdit.id}avatar")
        }
        memberEdit?.also {
            it.setTransitionNameCompat("${memberToEdit.id}edit")
        }
        // Started only after both transition names exist, releasing the postponement from
        // onCreate.
        startPostponedEnterTransition()
    }

    // Rejects input that contains surrogate characters or other symbols such as emoji.
    private inner class NicknameFilter : InputFilter {
        /**
         * Returning "" drops the whole inserted chunk; returning null keeps it unchanged. Example:
         * pasting "Ann" followed by an emoji hits a surrogate char, so nothing of the paste is
         * inserted.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }
}
