/*
 * Looks up a ViewModel in a ViewModelStore by key, and creates one through the factory only when
 * no instance of the requested class is stored there. The store, factory and extras are fixed at
 * construction, so every call on one g_2 shares the same cache.
 */
package q0

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import kotlin.reflect.KClass
import r0.e_2

class g_2(
    private val store: ViewModelStore,
    private val factory: ViewModelProvider.Factory,
    private val extras: CreationExtras,
) {
    fun <T : ViewModel> a(modelClass: KClass<T>, key: String = e_2.e(modelClass)): T {
        // A stored value of another class under this key is not returned. A new instance is
        // created instead, and store.put replaces the old value under that key.
        store[key]?.let { cached ->
            if (modelClass.isInstance(cached)) {
                // An OnRequeryFactory is told about a reused instance before it is returned; other
                // factories skip this step.
                if (factory is ViewModelProvider.OnRequeryFactory) {
                    factory.onRequery(cached)
                }
                @Suppress("UNCHECKED_CAST")
                return cached as T
            }
        }

        // The construction extras are copied, so adding the key leaves the shared extras unchanged
        // for later calls.
        val mutableExtras = MutableCreationExtras(extras)
        mutableExtras[e_2.a_2] = key

        // create a new instance through the package-level helper and cache it under the key
        return a(factory, modelClass, mutableExtras).also { viewModel ->
            store.put(key, viewModel)
        }
    }
}
