/*
 * Decorates a ParallelFlowable rail by rail: each downstream subscriber is wrapped in an
 * AutoDisposableParallelSubscriber sharing one CompositeDisposable, and the array of wrappers is
 * subscribed to the source in place of the originals.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.parallel.ParallelFlowable;

import java.util.Objects;

import org.reactivestreams.Subscriber;

public class AutoDisposableParallelFlowable<T> extends ParallelFlowable<T> {
    @NonNull private final ParallelFlowable<T> source;
    @NonNull private final CompositeDisposable compositeDisposable;

    public AutoDisposableParallelFlowable(@NonNull ParallelFlowable<T> source,
                                          @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Reports the source's rail count unchanged, since wrapping adds no rails.
     */
    @Override public int parallelism() {
        return source.parallelism();
    }

    @Override public void subscribe(Subscriber<? super T>[] subscribers) {
        int parallelism = subscribers.length;
        // Wrapper i stands in for subscriber i, keeping rail order: with four subscribers, rail 2
        // of the source feeds wrapper 2, which serves subscribers[2].
        Subscriber<? super T>[] proxySubscribers = new AutoDisposableParallelSubscriber[parallelism];
        for (int i = 0; i < parallelism; i++) {
            proxySubscribers[i] = new AutoDisposableParallelSubscriber<>(subscribers[i], compositeDisposable);
        }
        source.subscribe(proxySubscribers);
    }
}
