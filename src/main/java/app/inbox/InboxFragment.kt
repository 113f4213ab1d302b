/*
 * Shows the inbox as a list with a progress bar, an empty state and a toolbar whose icon appears
 * only when the current navigation component is a TopComponent. On view creation it binds the
 * views, then builds the adapter inside a coroutine using the highlight label and preferred
 * locale, and only after that starts collecting the view model's message flow. Scrolling marks
 * fully visible unseen messages as seen. Tapping a message tells the view model, sends an opened
 * event and shows the detail component full screen. A fragment result under "update_inbox" can
 * register a deleted tag and trigger a reload.
 */
package app.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.isNotNullOrEmpty
import app.base2.ComponentNavigator
import app.base2.ComponentFragment
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.ComponentLocation
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.InboxComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.inbox.details.toBundle
import app.ui.AppComponentHolder
import app.ui.ViewModelFactoryProvider2
import app.ui.hasHighlightedTag
import app.ui.hasSeenTag
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class InboxFragment : ComponentFragment<InboxComponent>() {

    private lateinit var emptyInboxIcon: FontImageView
    private lateinit var emptyInboxLabel: TextView
    private lateinit var emptyInboxDescriptionLabel : TextView

    private val viewModelDelegate = viewModels<InboxViewModel> { ViewModelFactoryProvider2() }
    private val viewModel get() = viewModelDelegate.value

    private lateinit var toolbarTitle: TextView
    private lateinit var toolbarIcon: FontImageView
    private lateinit var progressbar: ContentLoadingProgressBar

    private lateinit var messagesList: RecyclerView
    private var messagesAdapter: MessageAdapter? = null

    /**
     * The adapter calls back here: a selection opens the detail screen, and isFiltered asks the
     * view model whether that message is hidden.
     */
    private val messagesListCallback: MessageAdapter.MessageListener = object : MessageAdapter.MessageListener {
        override fun onMessageSelected(selectedMessage: InboxMessage) = openMessageDetails(selectedMessage)

        override fun isFiltered(selectedMessage: InboxMessage): Boolean {
            return viewModel.isMessageHidden(selectedMessage)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.zenvoto_inbox_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection runs before any binding so that the steps below can use injected dependencies.
        ExApplication.AppComponentAccessor.getAppComponent().inject(this)
        bindToolbar()
        bindEmptyViews()
        // Collection is passed in as a callback because the adapter is created inside a coroutine.
        // Emissions that arrived before it existed would be dropped by the safe call in the
        // collector.
        setupAdapter { observeMessages() }
        registerResultListener()
        startLoadingMessages()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindToolbar() {
        toolbarTitle = requireView().findViewById(R.id.toolbar_title)!!
        toolbarIcon = requireView().findViewById(R.id.toolbar_icon)!!
        progressbar = requireView().findViewById(R.id.progress_bar)!!

        // The title comes from the current navigation component, which also decides whether the
        // toolbar icon is shown or hidden.
        toolbarTitle.text = viewModel.getNavigationTitle(getCurrentNavigationComponent())
        if (getCurrentNavigationComponent() is TopComponent) {
            toolbarIcon.drawFontIcon("e953")
            toolbarIcon.setOnClickListener {
                onToolbarIconClicked(it)
            }
        } else {
            toolbarIcon.visibility = View.GONE
        }

    }

    private fun onToolbarIconClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun bindEmptyViews() {
        requireView().apply {
            emptyInboxIcon = findViewById(R.id.empty_inbox_icon)!!
            emptyInboxLabel = findViewById(R.id.empty_inbox_label)!!
            emptyInboxDescriptionLabel = findViewById(R.id.empty_inbox_description_label)!!
        }

        emptyInboxLabel.text = viewModel.getEmptyTitle()
        emptyInboxDescriptionLabel.text = viewModel.getEmptyDescription()
    }

    private fun setupAdapter(onReady: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            val label = viewModel.fetchHighlightLabel()
            val locale = viewModel.getPreferredLocale().value

            messagesAdapter = MessageAdapter(label, messagesListCallback, locale)

            // messagesList is lateinit and is assigned only in this block, so initScrollListener
            // must run after it.
            requireView().findViewById<RecyclerView>(R.id.messages_list)!!.apply {
                layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
                setHasFixedSize(true)
                adapter = messagesAdapter
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                messagesList = this
            }
            initScrollListener()
            onReady()
        }
    }

    private fun initScrollListener() {
        messagesList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as? LinearLayoutManager

                // If the layout manager is not a LinearLayoutManager, both bounds fall back to 0,
                // so only position 0 is checked.
                val firstCompletelyVisiblePosition = manager?.findFirstCompletelyVisibleItemPosition() ?: 0
                val lastCompletelyVisiblePosition = manager?.findLastCompletelyVisibleItemPosition() ?: 0

                // When no item is fully visible, the first position is NO_POSITION (-1) and is
                // clamped to 0. If the last is also -1, the range 0..-1 is empty. Example: first 2
                // and last 5 check positions 2, 3, 4 and 5.
                for (position in (if (firstCompletelyVisiblePosition == RecyclerView.NO_POSITION) 0 else firstCompletelyVisiblePosition)..lastCompletelyVisiblePosition) {
                    val message = messagesAdapter?.getMessage(position) ?: continue

                    // A message is skipped if it already carries the seen tag or the view model
                    // already records it as seen. Otherwise markSeen is launched once for each
                    // such message in this scroll event.
                    if (!message.hasSeenTag() && !viewModel.isSeen(message.id)) {
                        lifecycleScope.launch {
                            viewModel.markSeen(message.id)
                        }
                    }
                }
            }
        })
    }

    private inner class MessagesCollector : FlowCollector<List<InboxMessage>> {
        override suspend fun emit(value: List<InboxMessage>) {
            // Every emission hides the progress bar and replaces the adapter's list. The
            // empty-state views are shown only when the list is null or empty.
            progressbar.hide()
            messagesAdapter?.submitMessages(value)
            setEmptyStateVisible(!value.isNotNullOrEmpty())
        }

    }

    private fun observeMessages() {
        val messagesFlow = viewModel.zenvotoMessages
        // launchWhenResumed suspends collection while the view lifecycle is below RESUMED.
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            messagesFlow.collect(MessagesCollector())
        }
    }

    private fun setEmptyStateVisible(isVisible: Boolean) {
        emptyInboxIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
        emptyInboxLabel.visibility = if (isVisible) View.VISIBLE else View.GONE
        emptyInboxDescriptionLabel.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun openMessageDetails(message: InboxMessage) {
        // openMessage is launched without being awaited, so the event and navigation below run
        // right away.
        lifecycleScope.launch { viewModel.openMessage(message) }
        // The event category is "highlight" when the message has the highlighted tag, and "normal"
        // otherwise.
        val category =  if (message.hasHighlightedTag()) "highlight" else "normal"
        AppComponentHolder.instance.getApiComponent().sendInboxMessageOpenedEvent(message.title, category, "inbox")
        ComponentNavigator.run {
            parentFragmentManager.showFullscreenComponent(
                FullscreenComponent(SingleComponentType.INBOX_DETAILS.name),
                toBundle(message)
            )
        }
    }

    private fun registerResultListener() {
        // Both keys are optional. deleted_tag_id is cast to String, and should_update_inbox is
        // cast to Boolean, so messages are reloaded only when it is true.
        setFragmentResultListener("update_inbox") { _, bundle ->
            bundle.get("deleted_tag_id")?.let {
                viewModel.addDeletedTag(it as String)
            }

            bundle.get("should_update_inbox")?.let {
                if (it as Boolean) startLoadingMessages()
            }
        }
    }

    /**
     * The location is mapped to a single event parameter, and any other location gives null.
     * Example: BOTTOM yields {"location" to "main_bottom"}.
     */
    override fun getEventParams(): Map<String, String>? = when (getCurrentNavigationComponent().location) {
        ComponentLocation.TOP, ComponentLocation.TOP_RIGHT -> "main_top"
        ComponentLocation.BOTTOM -> "main_bottom"
        ComponentLocation.MIDDLE -> "more_settings"
        else -> null
    }?.let { mapOf("location" to it) }

    /**
     * The progress bar is shown before loading starts. The collector hides it again once a list is
     * emitted.
     */
    private fun startLoadingMessages() {
        lifecycleScope.launchWhenResumed {
            progressbar.show()
            viewModel.loadZenvotoMessages()
        }
    }
}
