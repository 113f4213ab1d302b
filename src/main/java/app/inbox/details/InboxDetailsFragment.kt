/*
 * Shows one inbox message and lets the user open its target, pin it or delete it. onViewCreated
 * loads the view model from the fragment arguments, then looks up the views, starts the flow
 * observers and binds the fixed fields, in that order. Pin state, the highlight label and deletion
 * reach the views through view-model flows that are collected while the view is resumed. Leaving
 * the screen, by deletion or by the toolbar icon, sets a fragment result keyed "update_inbox" and
 * then triggers a back press.
 */
package app.inbox.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.actions.TrackingEvent
import app.base2.BackHandler
import app.showcase.buildFont
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider2
import app.ui.imageoverlay.setEndDrawable
import app.ui.imageoverlay.setTextOrHide
import app.util.putDeepLinkAction
import app.util.resolveColor
import app.util2.DateTimeUtils
import com.google.android.material.button.MaterialButton
import ds.glide.loadImageWithBuilder
import kotlinx.coroutines.flow.collect
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class InboxDetailsFragment : Fragment(R.layout.activity_zenvoto_inbox_details), BackHandler, TrackingEvent {
    /**
     * Built through ViewModelFactoryProvider2 and scoped to this fragment.
     */
    private val viewModel by viewModels<MessageDetailViewModel>(factoryProducer = ViewModelFactoryProvider2)

    /**
     * Assigned in bindViews, so reading any of these before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageImageView: ImageView
    lateinit var messageTitleView: TextView
    lateinit var messageTimeReceivedView: TextView
    lateinit var actionButtonView: MaterialButton
    lateinit var messageContentView: TextView
    lateinit var deleteButton: TextView
    lateinit var pinButton: TextView
    lateinit var toolbarIcon: FontImageView
    lateinit var assetLabel: TextView

    /**
     * Kept as fields so the same listener instance is set again each time a button is redrawn.
     */
    private val onActionButtonClickListener = View.OnClickListener { onActionButtonClicked(it) }
    private val onPinButtonClickedListener = View.OnClickListener { onPinButtonClicked(it) }
    private val onDeleteButtonClickedListener = View.OnClickListener { onDeleteButtonClicked(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = requireArguments()

        // Runs before bindDetails and before the observers start, so their getter calls come after
        // the arguments are loaded.
        viewModel.loadFromBundle(bundle)

        bindViews(view)
        observeState()
        bindDetails()
    }

    private fun observeState() {
        observePinButtonState()
        observeAssetLabelVisibility()
        observeUpdateEvents()
    }

    /**
     * A deep link takes priority over a URL. If both are blank nothing opens, and bindDetails
     * hides the button in that case.
     */
    private fun onActionButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AppComponentHolder.getApiComponent().trackAction("target")

        if (!viewModel.getDeeplink().isNullOrBlank()) {
            launchTvApiActivity()
        } else if (!viewModel.getUrl().isNullOrBlank()) {
            openWebPage()
        }
    }

    /**
     * The screen is not closed here. It closes only when deleteStateFlow emits true in
     * observeUpdateEvents.
     */
    private fun onDeleteButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        AppComponentHolder.getApiComponent().trackAction("delete")

        viewModel.deleteMessage()
    }

    /**
     * The new state is drawn through pinStateFlow, which calls showPinButton.
     */
    private fun onPinButtonClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        viewModel.togglePin()

        AppComponentHolder.getApiComponent().trackAction("pin")
    }

    private fun launchTvApiActivity() {
        // Waits until the fragment is resumed. If the activity is gone by then, no intent is
        // started.
        lifecycleScope.launchWhenResumed {
            activity?.let { activity ->
                val intent = Intent(activity, TVApiMainActivity::class.java)
                intent.putDeepLinkAction(viewModel.resolveDeepLink())
                startActivity(intent)
            }
        }
    }

    private fun openWebPage() {
        viewModel.getUrl()?.let { url ->
            runWithContext { context ->
                WebPageActivity.start(context, url)
            }
        }
    }

    private fun showDeleteButton() {
        runWithContext { context ->
            val deleteIcon = buildFont(context, "e918") {
                setColor(context.resolveColor(false))
                setSize(24)
            }
            deleteButton.visibility = View.VISIBLE
            deleteButton.setEndDrawable(deleteIcon)
            deleteButton.setOnClickListener(onDeleteButtonClickedListener)
        }
    }

    private fun observeUpdateEvents() {
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // A false value is ignored. Only true finishes the screen, passing the message id as
            // the deleted id.
            viewModel.deleteStateFlow.collect {
                if (it) finishWithUpdate(viewModel.getMessageId())
            }
        }
    }

    private fun observeAssetLabelVisibility() {
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            viewModel.highlightedStateFlow.collect {
                // Label text is set only when highlighted. On false the view is just hidden, so
                // any earlier text stays.
                if (it) assetLabel.setLabel(viewModel.loadHighlightLabel())
                assetLabel.visibility = if (it) View.VISIBLE else View.GONE
            }
        }
    }

    private fun observePinButtonState() {
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            // Each emission rebuilds the icon, so its color follows the current pin state.
            viewModel.pinStateFlow.collect {
                showPinButton(it)
            }
        }
    }

    private fun showPinButton(isPinned: Boolean) {
        runWithContext { context ->
            val pinIcon = buildFont(context, "e9ac") {
                setColor(context.resolveColor(isPinned))
                setSize(24)
            }
            pinButton.visibility = View.VISIBLE
            pinButton.setEndDrawable(pinIcon)
            pinButton.setOnClickListener(onPinButtonClickedListener)
        }
    }

    private fun runWithContext(block: (context: Context) -> Unit) {
        // Guards callbacks that arrive after detach, when requireContext would throw.
        if (isAdded && context != null) block(requireContext())
    }

    /**
     * A null id, as from the toolbar icon, sends only should_update_inbox=true. Deletion also adds
     * deleted_tag_id.
     */
    private fun finishWithUpdate(deleteTagId: String? = null) {
        val bundle = bundleOf("should_update_inbox" to true)

        deleteTagId?.let {
            bundle.putString("deleted_tag_id", it)
        }

        // The result is set before the back press so it is stored before this fragment is popped.
        // If the fragment is not added, neither happens.
        runWithContext {
            setFragmentResult("update_inbox", bundle)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun onToolbarIconClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        finishWithUpdate()
    }

    private fun bindViews(view: View) {
        // !! throws at once if the layout lacks an id, rather than failing later on first use.
        messageImageView = view.findViewById(R.id.message_image)!!
        messageTitleView = view.findViewById(R.id.message_title)!!
        messageTimeReceivedView = view.findViewById(R.id.message_time_received)!!
        actionButtonView = view.findViewById(R.id.message_action)!!
        messageContentView = view.findViewById(R.id.message_content)!!
        deleteButton = view.findViewById(R.id.delete_button)!!
        pinButton = view.findViewById(R.id.pin_button)!!
        toolbarIcon = view.findViewById(R.id.toolbar_icon)!!
        assetLabel = view.findViewById(R.id.asset_label)!!
    }

    private fun bindDetails() {
        messageImageView.loadImageWithBuilder(viewModel.getImageUrl()) { transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()) }

        messageTitleView.text = viewModel.getMessageTitle()
        // The received time is in seconds and is scaled to milliseconds; for example, 1700000000
        // becomes 1700000000000. A null time passes null to setTextOrHide.
        messageTimeReceivedView.setTextOrHide(viewModel.getReceivedTime()?.let {

            val pattern = "EEE dd MMMM HH:mm" // e.g Mon 20 December 14:11
            DateTimeUtils.formatWithPattern(
                time = it.toLong() * 1000,
                pattern = pattern,
                locale = viewModel.preferredLocale.value
            )
        })
        messageContentView.text = viewModel.getMessageBody()

        deleteButton.text = viewModel.getRemoveLabel()
        pinButton.text = viewModel.getPinText()

        // Shown only when the text is non-blank and a deep link or URL exists. For example, the
        // text "Open" with both blank leaves the button GONE.
        viewModel.getButtonText()?.takeIf { it.isNotBlank() }?.let {
            if (viewModel.getDeeplink().isNullOrBlank() && viewModel.getUrl().isNullOrBlank()) {
                actionButtonView.visibility = View.GONE
            } else {
                actionButtonView.text = viewModel.getButtonText()
                actionButtonView.visibility = View.VISIBLE
                actionButtonView.setOnClickListener(onActionButtonClickListener)
            }
        } ?: kotlin.run {
            actionButtonView.visibility = View.GONE
        }

        // This and refreshPinState run after the views are bound. Their results reach the views
        // through the flows observed above.
        viewModel.loadHighlightedState()

        toolbarIcon.setOnClickListener { onToolbarIconClicked(it) }

        viewModel.refreshPinState()

        // The delete button is shown for every message once a context is available.
        showDeleteButton()
    }

    /**
     * Name reported for this screen through TrackingEvent.
     */
    override fun getEventName(): String = "inbox_details_page"
}
