/*
 * Decorates a Completable so that subscribing subscribes the source with the downstream observer
 * wrapped in an AutoDisposableCompletableObserver, which is handed a CompositeDisposable shared
 * with other wrappers.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

public class AutoDisposableCompletable extends Completable {
    @NonNull private final Completable source;
    @NonNull private final CompositeDisposable compositeDisposable;

    public AutoDisposableCompletable(@NonNull Completable source,
                                     @NonNull CompositeDisposable compositeDisposable) {
        // Null arguments fail here with NullPointerException when the stream is assembled, not
        // later when it is subscribed.
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new AutoDisposableCompletableObserver(observer, compositeDisposable));
    }
}
