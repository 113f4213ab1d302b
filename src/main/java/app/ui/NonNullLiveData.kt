/*
 * A LiveData that starts with a value and throws IllegalArgumentException if it is read while
 * null.
 */
package app.ui

import androidx.lifecycle.MutableLiveData

class NonNullLiveData<T : Any>
constructor(value: T) : MutableLiveData<T>(value) {

  override fun getValue(): T = requireNotNull(super.getValue())
}
