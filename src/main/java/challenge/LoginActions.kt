package challenge

/** What a log-in screen does when an IDX challenge answer arrives. */
interface LoginActions {
    fun setInProgress(inProgress: Boolean)
    fun onLoginSucceeded()
    fun onLoginFailed()
    fun isPairingMode(): Boolean
}
