/*
 * Serves as the base for login-flow fragments, binding a LoginViewModel's event streams to the UI.
 * In onViewCreated it starts collectors tied to the view lifecycle, each active only while the
 * fragment is resumed. They toggle a progress dialog, show snackbars and message dialogs, log page
 * errors, and handle finish, retry and remove-device events. A finish event pops the back stack
 * and publishes a boolean under "key_login_request_code". The remove-device screen answers through
 * "req_remove_device", which leads to removeDeviceAndLogIn.
 */
package app.login.support

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi_login.action.AuthenticationFinishResult
import app.devices.RemoveDeviceFragment
import kotlinx.coroutines.launch
import landing.LoginViewModel
import nl.wellaria.vlaanderen.R
import app.ui.DataAccessImpl
import app.ui.hideKeyboard
import app.util.getScreenName
import app.util.openSignup
import app.util.showProgressDialog

abstract class BaseAuthFragment<T : LoginViewModel>(layout: Int) : Fragment(layout) {
    /**
     * Cache of looked-up views, cleared when the view is destroyed.
     */
    val cachedViews = mutableMapOf<Int, View?>()
    /**
     * Read as soon as onViewCreated runs, so subclasses must have it ready by then.
     */
    abstract val viewModel: T

    /**
     * Holds at most one dialog at a time, replaced on every progress emission and cleared in
     * onDestroyView.
     */
    private var progressDialog: AlertDialog? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the dialog before the view goes away so it does not outlive the screen it
        // belongs to.
        hideProgressDialog()
        clearViews()
    }

    open fun clearViews() {
        cachedViews.clear()
    }

    /**
     * A subclass that overrides this without calling super registers no collectors and no
     * remove-device result listener.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLoading()
        observeMessages()
        observeAuthResults()
        observeRemoveDevice()
        // The remove-device screen returns a string under "result_key"; a bundle without it is
        // ignored.
        setFragmentResultListener("req_remove_device") { _, bundle ->
            bundle.getString("result_key")?.let {
                viewModel.removeDeviceAndLogIn(it)
            }
        }
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun observeLoading() {
        val showProgress = viewModel.showProgress
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            showProgress.collect {
                // Always hides first, so true then true leaves one dialog, not two, and false
                // simply hides.
                hideProgressDialog()
                if (it) {
                    progressDialog = requireContext().showProgressDialog()
                }
            }
        }
    }

    private fun observeMessages() {
        val notification = viewModel.notification
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            notification.collect {
                requireActivity().hideKeyboard(requireView())
                DataAccessImpl.showSnackbar(requireView(), it)
            }
        }

        val notificationOSD = viewModel.notificationOSD
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            notificationOSD.collect {
                requireActivity().hideKeyboard(requireView())
                // A null title becomes an empty string in the dialog below; the label is always
                // translated along with its error code and parameters.
                val title = it.title?.let { title -> viewModel.translate(title) }
                val label = viewModel.translateError(it.label, it.errorCode, it.labelParams)
                DataAccessImpl.showMessageDialog(
                    requireActivity(),
                    title = title ?: "",
                    message = label
                )
            }
        }

        val appMessageEvent = viewModel.appMessageEvent
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            appMessageEvent.collect {
                // No UI here, only analytics: each app message is logged as a page error against
                // the current screen name.
                viewModel.analytics.trackPageError(
                    requireContext().getScreenName(),
                    it.statusCode,
                    it.message
                )
            }
        }
    }

    private fun observeAuthResults() {
        val finishEvent = viewModel.finishEvent
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            finishEvent.collect {
                when (it) {
                    is AuthenticationFinishResult.Error -> {
                        // Error and Success both leave this screen the same way; only the boolean
                        // passed to setLoginResult differs.
                        parentFragmentManager.popBackStack()
                        setLoginResult(false)
                    }
                    is AuthenticationFinishResult.Success -> {
                        parentFragmentManager.popBackStack()
                        setLoginResult(true)
                    }
                    is AuthenticationFinishResult.LogOut -> {
                        val activity = requireActivity()
                        // The title is empty and a null messageKey gives an empty message;
                        // pressing OK finishes the activity and starts SplashActivity in Login
                        // mode.
                        it.run {
                            DataAccessImpl.showMessageDialog(
                                activity,
                                title = "",
                                message = messageKey?.let { viewModel.translateKey(key = it) }
                                    ?: "",
                                onOk = {
                                    with(activity) {
                                        finish()
                                        SplashActivity.start(
                                            this,
                                            AuthenticationFunction.Login
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }

        val retryEvent = viewModel.retryEvent
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            retryEvent.collect {
                DataAccessImpl.showRetryDialog(requireActivity(), it.message, it.retryAction)
            }
        }
    }

    private fun observeRemoveDevice() {
        val removeDeviceEvent = viewModel.removeDeviceEvent
        viewLifecycleOwner.lifecycle.coroutineScope.launchWhenResumed {
            removeDeviceEvent.collect { removeDeviceModel ->
                requireActivity().hideKeyboard(requireView())
                // Uses replace plus addToBackStack so Back returns here; while replaced, this view
                // is destroyed and its collectors stop until it is recreated.
                parentFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_container,
                        RemoveDeviceFragment(removeDeviceModel)
                    )
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    /**
     * Open so subclasses can deliver the outcome differently; by default listeners read
     * "key_login_result".
     */
    protected open fun setLoginResult(isSuccess: Boolean) {
        setFragmentResult(
            "key_login_request_code",
            Bundle().apply { putBoolean("key_login_result", isSuccess) }
        )
    }

    protected fun loadProvision() {
        lifecycleScope.launch {
            // Launched in the fragment's scope rather than the view's; if the fragment is
            // detached, context is null and signup is not opened.
            context?.run {
                viewModel.getProvision().let {
                    openSignup(it)
                }
            }
        }
    }
}
