/*
 * Decorates a Flowable so that each Subscriber reaches the source only through an
 * AutoDisposableSubscriber tied to the shared CompositeDisposable.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

import org.reactivestreams.Subscriber;

public class AutoDisposableFlowable<T> extends Flowable<T> {
    @NonNull private final CompositeDisposable compositeDisposable;
    @NonNull private final Flowable<T> source;

    public AutoDisposableFlowable(@NonNull Flowable<T> source,
                                  @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Called once per subscribe, so two subscribers get two separate wrappers that both hold the
     * same composite, and the source is subscribed anew each time.
     */
    @Override protected void subscribeActual(Subscriber<? super T> subscriber) {
        source.subscribe(new AutoDisposableSubscriber<>(subscriber, compositeDisposable));
    }
}
