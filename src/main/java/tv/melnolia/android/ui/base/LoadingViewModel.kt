package tv.melnolia.android.ui.base

import androidx.databinding.ObservableBoolean

/** Loading state of a screen, for data binding. */
open class LoadingViewModel {
    val isLoading = ObservableBoolean(false)
    val isLoadingFailed = ObservableBoolean(false)

    /**
     * A failure also ends loading, so after this call the two flags are never both true.
     */
    fun setLoadingFailed() {
        isLoading.set(false)
        isLoadingFailed.set(true)
    }
}
