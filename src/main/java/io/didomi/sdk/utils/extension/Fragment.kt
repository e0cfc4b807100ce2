/*
 * Collects a StateFlow in the fragment's lifecycleScope, running the collector only while the
 * fragment is resumed. The returned Job can cancel the collection.
 */
package io.didomi.sdk.utils.extension

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect

internal fun <T> Fragment.registerStateFlow(
    stateFlow: StateFlow<T>,
    collector: (T) -> Unit
): Job = lifecycleScope.launchWhenResumed {
    stateFlow.collect { collector(it) }
}
