package tv.melnolia.common.model.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.reflect.KClass

/** The app's event bus: every event posted goes to the subscribers of its type. */
@Singleton
class RxBus @Inject constructor() {
    /**
     * The subject is serialized so that posts from several threads reach subscribers one at a
     * time.
     */
    private val events = PublishSubject.create<Any>().toSerialized()

    /**
     * A PublishSubject does not replay, so a subscriber gets only the events posted after it
     * subscribes.
     */
    fun post(event: Any) = events.onNext(event)

    /**
     * ofType also delivers subclasses of the requested type.
     */
    fun <T : Any> register(type: KClass<T>): Observable<T> = events.ofType(type.java)
}
