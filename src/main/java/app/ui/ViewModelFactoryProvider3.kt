/*
 * Function object that produces a ViewModel factory; every invoke builds a new ViewModelFactory
 * from a freshly produced creator, the fragment and the default arguments.
 */
package app.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.ViewModelCreator
import viewmodel.ViewModelFactory

class ViewModelFactoryProvider3(val factoryProducer: () -> ViewModelCreator<ViewModel>, val fragment: Fragment, val defaultArgs: Bundle?) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = ViewModelFactory(factoryProducer(), fragment, defaultArgs)
}
