/*
 * Shows the recordings list and hands its logic to a presenter built at construction. The
 * presenter gets this view, a Maybe that fires on detach and the owner's lifecycle scope, and it
 * calls back through setupRecyclerView, showProgress, showError and showUnscheduleSeriesDialog.
 * While attached, the view observes a local broadcast and asks the presenter to refresh stop
 * markers each time it arrives. On detach, it signals the Maybe, removes that observer and
 * disposes its subscriptions, in that order, before calling super.
 */
package app.norvator.tv.norvator.pvr.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.adapters.base.BaseAdapter
import app.norvator.tv.norvator.base.BaseListView
import app.norvator.tv.norvator.common.DialogsFactory
import app.ui.imageoverlay.inflateLayout
import app.norvator.tv.norvator.common.ui.PosterLayoutHelper
import app.norvator.tv.norvator.npvr.NpvrManager
import app.norvator.tv.norvator.tvapi.utils.TvApiUtils
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

/**
 * If no activity is passed, the context itself is cast, which throws when the context is not a
 * FragmentActivity.
 */
class RecordingsView @JvmOverloads constructor(context: Context,
                                 bundle: Bundle,
                                 val activity: FragmentActivity = context as FragmentActivity,
                                 private val lifecycleOwner: LifecycleOwner)
    : BaseListView(context, bundle), RecordingsListContract.View {

    /**
     * Assigned only when something subscribes to the detach Maybe, and each new subscription
     * replaces it, so only the latest subscriber is signalled.
     */
    private lateinit var onDetachSub: MaybeEmitter<Boolean>
    private val dataProvider = ExApplication.dataProvider
    private val presenter: RecordingsListContract.Presenter
    private val disposable = CompositeDisposable()
    /**
     * The subject is fetched from the presenter on every access, not cached.
     */
    val contentObservable: io.reactivex.subjects.BehaviorSubject<Pair<Int, Boolean>> get() = presenter.contentObservable()

    private val npvrManager = NpvrManager(dataProvider, TvApiUtils.tvApi(context))
    /**
     * Lazy, so the broadcast lookup waits until the first attach.
     */
    private val stopMarkerLiveData by lazy { ExApplication.dataProvider.localBroadcasts().liveData("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvrStopMarkers") }
    private val stopMarkerObserver = Observer<Intent> { presenter.refreshStopMarkers() }

    init {
        // The progress layout is inflated into this view, and its first child serves as the root
        // in which the recycler is found.
        assignViews((inflateLayout(R.layout.progress_recycler_layout, true) as ViewGroup).getChildAt(0), R.id.recycler_view)
        initRecycler()

        // emits once the view is detached from the window
        val onDetachObservable = Maybe.create<Boolean> { sub -> onDetachSub = sub }

        val presenterFactory = RecordingsPresenter
        // The factory result is cast to the contract, and the presenter is started with the bundle
        // before the constructor returns.
        presenter = presenterFactory.create(dataProvider, this.context, this, onDetachObservable, lifecycleOwner.lifecycleScope) as RecordingsListContract.Presenter
        presenter.start(bundle)
    }

    private fun initRecycler() {
        // A resource boolean picks either portrait movie posters or horizontal posters, with
        // matching aspect ratio and height.
        val isTable = context.resources.getBoolean(R.bool.portraitPosterInRecordings)
        val aspectRatio = if (isTable) R.dimen.moviePosterAspectRatio else R.dimen.horizontalAspectRatio
        val height = if (isTable) R.dimen.moviePosterHeight else R.dimen.horizontalPosterHeight
        PosterLayoutHelper(recycler).run {
            setPosterSize(aspectRatio, height)
            setSpacing(R.dimen.spaceQuarter)
        }
    }

    private fun registerStopMarkerUpdateReceiver() {
        // Tied to lifecycleOwner, so broadcasts arrive only while that owner is active.
        stopMarkerLiveData.observe(lifecycleOwner, stopMarkerObserver)
    }

    override fun onAttachedToWindow() {
        registerStopMarkerUpdateReceiver()
        super.onAttachedToWindow()
    }

    override fun onBundleUpdate(newBundle: Bundle) {
        presenter.updateBundle(newBundle)
        super.onBundleUpdate(newBundle)
    }

    override fun onDetachedFromWindow() {
        // Without a subscriber the emitter was never set, and reading it would throw.
        if (::onDetachSub.isInitialized) {
            onDetachSub.onSuccess(true)
        }

        // Removing the observer keeps a later reattach from registering it a second time.
        stopMarkerLiveData.removeObserver(stopMarkerObserver)

        // A disposed CompositeDisposable also disposes anything added to it later.
        disposable.dispose()
        super.onDetachedFromWindow()
    }

    override fun setupRecyclerView(@StringRes emptyTextRes: Int, adapter: BaseAdapter?) {
        recycler.adapter = adapter
        recycler.scheduleLayoutAnimation()
        setTextOnEmptyList(context.getString(emptyTextRes))
    }

    override fun showError() {
        showProgress(false)
        val message = activity.getString(R.string.unknown_error_message)
        // Closing the dialog finishes the whole activity.
        DialogsFactory.showErrorDialog(activity, false, R.string.recording_error_reason_unknown, message, Runnable { activity.finish() })
    }

    override fun showProgress(isLoading: Boolean) {
        setInProgress(isLoading)
    }

    override fun showUnscheduleSeriesDialog(assetId: Int) {
        // Runs in the activity's scope, so the unschedule call keeps going after this view
        // detaches and stops only with the activity.
        activity.lifecycleScope.launch {
            npvrManager.unscheduleSeries(assetId, true)
        }
    }
}
