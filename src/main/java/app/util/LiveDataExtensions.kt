package app.util

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/** Sets the value directly on the main thread, posts it from any other. */
fun <T> MutableLiveData<T>.setLiveValue(value: T) =
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
