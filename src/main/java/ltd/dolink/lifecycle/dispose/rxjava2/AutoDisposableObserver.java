package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

/**
 * Passes an Observable's signals on to the observer while its subscription sits in the shared
 * composite; disposing the composite disposes the upstream.
 */
public class AutoDisposableObserver<T> implements Observer<T>, Disposable {
    @NonNull private final Observer<? super T> downstream;
    @NonNull private final CompositeDisposable compositeDisposable;
    private Disposable upstream;

    public AutoDisposableObserver(@NonNull Observer<? super T> downstream,
                                  @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(downstream);
        Objects.requireNonNull(compositeDisposable);
        this.downstream = downstream;
        this.compositeDisposable = compositeDisposable;
    }

    @Override public void onSubscribe(Disposable disposable) {
        // Set before add, since add may call dispose at once and so reach upstream.
        upstream = disposable;
        // An already disposed composite disposes this at once, so the stream ends before it starts.
        compositeDisposable.add(this);
        // Handing downstream this proxy means a downstream dispose also deletes it from the
        // composite, as the dispose test checks.
        downstream.onSubscribe(this);
    }

    /**
     * Items leave the composite alone; only termination and dispose take this out of it.
     */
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

    @Override public void dispose() {
        // delete, not remove: remove would dispose this again.
        compositeDisposable.delete(this);
        upstream.dispose();
    }

    @Override public boolean isDisposed() {
        return upstream.isDisposed();
    }
}
