/*
 * Decorates a Maybe so that every MaybeObserver is wrapped in an AutoDisposableMaybeObserver
 * holding the shared CompositeDisposable before the source is subscribed.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Objects;

public class AutoDisposableMaybe<T> extends Maybe<T> {
    @NonNull private final CompositeDisposable compositeDisposable;
    @NonNull private final Maybe<T> source;

    public AutoDisposableMaybe(Maybe<T> source, CompositeDisposable compositeDisposable) {
        Objects.requireNonNull(source);
        Objects.requireNonNull(compositeDisposable);
        this.source = source;
        this.compositeDisposable = compositeDisposable;
    }

    @Override protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new AutoDisposableMaybeObserver<>(observer, compositeDisposable));
    }
}
