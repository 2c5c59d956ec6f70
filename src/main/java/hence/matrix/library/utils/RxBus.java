/*
 * One serialized PublishSubject carries every posted object, and each subscription filters it by
 * class and delivers matches on the main thread. Subscriptions are grouped in a
 * CompositeDisposable for each owner key, so unSubscribe with the same owner disposes all of them
 * at once. A subscriber gets only events posted after it subscribes; earlier ones are not
 * replayed.
 */
package hence.matrix.library.utils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: what is posted reaches, on the main thread, every subscriber of its type until the
 * subscriber's owner unsubscribes.
 */
public class RxBus {

    private static RxBus instance;

    /**
     * toSerialized lets post be called from several threads without breaking the subject's
     * ordering rules.
     */
    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getIntanceBus() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> void doSubscribe(Object owner, Class<T> type, Consumer<T> next, Consumer<Throwable> error) {
        CompositeDisposable disposables = subscriptions.get(owner);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            subscriptions.put(owner, disposables);
        }
        // ofType also lets through subclasses of type; if next throws, the exception goes to error
        // and this subscription ends.
        disposables.add(bus.ofType(type).observeOn(AndroidSchedulers.mainThread()).subscribe(next, error));
    }

    public void unSubscribe(Object owner) {
        // remove gives null for an owner with no subscriptions, so a second call for the same
        // owner does nothing.
        CompositeDisposable disposables = subscriptions.remove(owner);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
