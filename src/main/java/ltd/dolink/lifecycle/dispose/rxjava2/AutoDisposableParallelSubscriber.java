package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import org.reactivestreams.Subscriber;

/**
 * The proxy of one rail of a ParallelFlowable: it behaves as the Flowable proxy does.
 */
public class AutoDisposableParallelSubscriber<T> extends AutoDisposableSubscriber<T> {
    /**
     * There is one instance per rail. Each rail's subscription joins the same composite and is
     * cancelled with it.
     */
    public AutoDisposableParallelSubscriber(@NonNull Subscriber<? super T> downstream,
                                            @NonNull CompositeDisposable compositeDisposable) {
        super(downstream, compositeDisposable);
    }
}
