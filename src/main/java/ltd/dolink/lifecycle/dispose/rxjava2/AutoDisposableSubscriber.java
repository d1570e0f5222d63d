package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Flowable version of the proxy: signals and requests pass through unchanged while the
 * subscription sits in the shared composite; disposing the composite cancels the upstream.
 */
public class AutoDisposableSubscriber<T> implements FlowableSubscriber<T>, Subscription, Disposable {
    @NonNull private final Subscriber<? super T> downstream;
    @NonNull private final CompositeDisposable compositeDisposable;
    private Subscription upstream;
    /**
     * Kept here because a Subscription has no state to read. It is volatile so a cancel on one
     * thread is seen by isDisposed on another.
     */
    private volatile boolean cancelled;

    public AutoDisposableSubscriber(@NonNull Subscriber<? super T> downstream,
                                    @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override public void onSubscribe(Subscription subscription) {
        // Set before add: a disposed composite calls dispose, then cancel, which reaches upstream.
        upstream = subscription;
        // An already disposed composite cancels this at once, so later requests reach nothing.
        compositeDisposable.add(this);
        downstream.onSubscribe(this);
    }

    @Override public void onNext(T value) {
        downstream.onNext(value);
    }

    @Override public void onError(Throwable error) {
        compositeDisposable.delete(this);
        downstream.onError(error);
    }

    @Override public void onComplete() {
        compositeDisposable.delete(this);
        downstream.onComplete();
    }

    @Override public void request(long n) {
        // Requests pass on unchanged, so backpressure stays with the downstream.
        upstream.request(n);
    }

    @Override public void cancel() {
        cancelled = true;
        // delete, not remove: remove would dispose this again.
        compositeDisposable.delete(this);
        upstream.cancel();
    }

    @Override public void dispose() {
        // Disposal through the composite and a downstream cancel take the same path.
        cancel();
    }

    @Override public boolean isDisposed() {
        return cancelled;
    }
}
