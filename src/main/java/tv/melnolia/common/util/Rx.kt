package tv.melnolia.common.util

import androidx.databinding.Observable
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * Default error handler. It logs through Timber, and the error goes no further.
 */
private val logError: (Throwable) -> Unit = { Timber.e(it) }

/** Delivers on the main thread; an error goes to [onError] (logged by default), never unhandled. */
fun <T> Single<T>.subscribeSafe(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe({ onSuccess(it) }, { onError(it) })

/**
 * A Maybe that completes empty calls neither [onSuccess] nor [onError].
 */
fun <T> Maybe<T>.subscribeSafe(onError: (Throwable) -> Unit = logError, onSuccess: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe({ onSuccess(it) }, { onError(it) })

/**
 * [onNext] runs once per item, and completion is ignored.
 */
fun <T> io.reactivex.Observable<T>.subscribeSafe(onError: (Throwable) -> Unit = logError, onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe({ onNext(it) }, { onError(it) })

fun Completable.subscribeSafe(onError: (Throwable) -> Unit = logError, onComplete: () -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe({ onComplete() }, { onError(it) })

/** Calls [callback] with the current value now and again on every change. */
infix fun <T : Observable> T.bind(callback: (T) -> Unit) {
    // The callback is registered before the first call, so a change made inside that call is still
    // reported.
    bindCallback(callback)
    callback(this)
}

/** Calls [callback] on every later change only. */
infix fun <T : Observable> T.bindCallback(callback: (T) -> Unit) {
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The callback is added only to this object, so the sender is this T.
            @Suppress("UNCHECKED_CAST")
            callback(sender as T)
        }
    })
}
