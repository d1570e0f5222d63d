/*
 * Decorates a Single so that each SingleObserver is subscribed to the source through an
 * AutoDisposableSingleObserver that holds the shared CompositeDisposable.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

public class AutoDisposableSingle<T> extends Single<T> {
    @NonNull private final Single<T> source;
    @NonNull private final CompositeDisposable compositeDisposable;

    public AutoDisposableSingle(@NonNull Single<T> source,
                                @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * A fresh wrapper is built per subscription, so repeated subscribes each reach the source
     * separately while sharing one composite.
     */
    @Override protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new AutoDisposableSingleObserver<>(observer, compositeDisposable));
    }
}
