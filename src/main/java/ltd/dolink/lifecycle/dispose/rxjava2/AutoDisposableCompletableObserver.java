/*
 * Stands between a Completable and its observer so that the subscription sits in a shared
 * CompositeDisposable from subscribe until it ends. The composite and the downstream both hold
 * this proxy, so disposing either one reaches the upstream. Completion or error first takes the
 * proxy out of the composite and then passes on.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

/**
 * Completable version of the proxy: completion or error passes on while the subscription sits in
 * the shared composite.
 */
public class AutoDisposableCompletableObserver implements CompletableObserver, Disposable {
    @NonNull private final CompletableObserver downstream;
    @NonNull private final CompositeDisposable compositeDisposable;
    private Disposable upstream;

    public AutoDisposableCompletableObserver(@NonNull CompletableObserver downstream,
                                             @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override public void onSubscribe(Disposable disposable) {
        // Set before add, because add on an already disposed composite calls dispose at once, and
        // dispose needs upstream.
        upstream = disposable;
        compositeDisposable.add(this);
        downstream.onSubscribe(this);
    }

    @Override public void onComplete() {
        // delete only unlinks this from the composite without disposing it, so a finished
        // subscription is no longer held there.
        compositeDisposable.delete(this);
        downstream.onComplete();
    }

    @Override public void onError(Throwable error) {
        compositeDisposable.delete(this);
        downstream.onError(error);
    }

    @Override public void dispose() {
        compositeDisposable.delete(this);
        upstream.dispose();
    }

    @Override public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
