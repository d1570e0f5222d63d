/*
 * Decorates an Observable so that every downstream Observer is subscribed to the source through an
 * AutoDisposableObserver carrying the shared CompositeDisposable.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

public class AutoDisposableObservable<T> extends Observable<T> {
    @NonNull private final Observable<T> source;
    @NonNull private final CompositeDisposable compositeDisposable;

    public AutoDisposableObservable(@NonNull Observable<T> source,
                                    @NonNull CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Each subscription wraps its own observer, so N subscribers mean N wrappers and N
     * subscriptions to the source, all tied to one composite.
     */
    @Override protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new AutoDisposableObserver<>(observer, compositeDisposable));
    }
}
