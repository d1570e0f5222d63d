/*
 * Binds RxJava streams to an Android Lifecycle. A factory registers a lifecycle observer on the
 * owner, and each apply overload, used through compose, wraps one stream type in its
 * AutoDisposable decorator with this instance's single CompositeDisposable. At the chosen event or
 * a later one, that composite is disposed and the observer unregisters.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.parallel.ParallelFlowable;
import io.reactivex.parallel.ParallelTransformer;

import java.util.Objects;

import org.reactivestreams.Publisher;

public class RxLifecycle<T>
        implements ObservableTransformer<T, T>, FlowableTransformer<T, T>, MaybeTransformer<T, T>, SingleTransformer<T, T>,
        ParallelTransformer<T, T>, CompletableTransformer {
    /**
     * There is one composite per instance, handed to every wrapper the apply overloads make. Once
     * disposed it stays disposed, so an instance cannot be rearmed after its event.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Defaults the cut-off to ON_DESTROY.
     */
    @MainThread public static <T> RxLifecycle<T> from(@NonNull LifecycleOwner owner) {
        return from(owner, Lifecycle.Event.ON_DESTROY);
    }

    /**
     * Main-thread use is required because LifecycleRegistry's addObserver enforces it. Each call
     * builds a fresh instance with its own observer and composite.
     */
    @MainThread public static <T> RxLifecycle<T> from(@NonNull LifecycleOwner owner,
                                                      @NonNull Lifecycle.Event disposeEvent) {
        Objects.requireNonNull(owner);
        Objects.requireNonNull(disposeEvent);
        RxLifecycle<T> lifecycle = new RxLifecycle<>();
        Lifecycle lifecycleRegistry = owner.getLifecycle();
        // The observer removes itself once it has disposed the streams. A newly added observer is
        // replayed the events up to the current state, so attaching late can trigger disposal straight away.
        lifecycleRegistry.addObserver(new LifecycleEventObserver() {
            @Override public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                lifecycle.onLifecycle(event, disposeEvent);
                // Checked after every event, so the observer stays registered until disposal has
                // actually happened.
                if (lifecycle.compositeDisposable.isDisposed()) {
                    lifecycleRegistry.removeObserver(this);
                }
            }
        });
        return lifecycle;
    }

    private void onLifecycle(@NonNull Lifecycle.Event event, @NonNull Lifecycle.Event disposeEvent) {
        // Relies on the declaration order of Lifecycle.Event: ON_CREATE, ON_START, ON_RESUME,
        // ON_PAUSE, ON_STOP, ON_DESTROY. With disposeEvent ON_STOP, ON_PAUSE does nothing while
        // ON_STOP or ON_DESTROY disposes; with ON_CREATE, the first event disposes.
        if (event.compareTo(disposeEvent) >= 0) {
            compositeDisposable.dispose();
        }
    }

    /**
     * This overload ignores T; like the others it only returns a new wrapper and subscribes
     * nothing itself.
     */
    @Override public CompletableSource apply(Completable source) {
        return new AutoDisposableCompletable(source, compositeDisposable);
    }

    @Override public Publisher<T> apply(Flowable<T> source) {
        return new AutoDisposableFlowable<>(source, compositeDisposable);
    }

    @Override public MaybeSource<T> apply(Maybe<T> source) {
        return new AutoDisposableMaybe<>(source, compositeDisposable);
    }

    @Override public ObservableSource<T> apply(Observable<T> source) {
        return new AutoDisposableObservable<>(source, compositeDisposable);
    }

    @Override public SingleSource<T> apply(Single<T> source) {
        return new AutoDisposableSingle<>(source, compositeDisposable);
    }

    @Override public ParallelFlowable<T> apply(ParallelFlowable<T> source) {
        return new AutoDisposableParallelFlowable<>(source, compositeDisposable);
    }
}
