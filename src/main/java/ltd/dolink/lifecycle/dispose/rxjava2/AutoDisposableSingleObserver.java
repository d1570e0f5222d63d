/*
 * Relays a Single's value or error to the observer while this proxy is registered in a shared
 * CompositeDisposable. Whichever of them disposes it, the upstream is disposed and the entry is
 * dropped. A value or an error unregisters the proxy before passing on.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

/**
 * Single version of the proxy: the value or error passes on while the subscription sits in the
 * shared composite.
 */
public class AutoDisposableSingleObserver<T> implements SingleObserver<T>, Disposable {
    @NonNull private final SingleObserver<? super T> downstream;
    @NonNull private final CompositeDisposable compositeDisposable;
    private Disposable upstream;

    public AutoDisposableSingleObserver(@NonNull SingleObserver<? super T> downstream,
                                        @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override public void onSubscribe(Disposable disposable) {
        upstream = disposable;
        // The composite holds the proxy, not the upstream, so disposing the composite also goes
        // through dispose below.
        compositeDisposable.add(this);
        // The downstream also gets the proxy, so its own dispose unregisters it from the composite
        // before disposing the upstream.
        downstream.onSubscribe(this);
    }

    @Override public void onSuccess(T value) {
        compositeDisposable.delete(this);
        downstream.onSuccess(value);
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
