/*
 * Runs every stream kind through RxLifecycle and checks two things: signals pass until the chosen
 * lifecycle event, and after it the source has no subscriber left and the consumer sees no
 * terminal event. The test class is itself the LifecycleOwner.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.parallel.ParallelFlowable;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.MaybeSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;
import io.reactivex.subscribers.TestSubscriber;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Every stream kind composed with RxLifecycle on a LifecycleRegistry that plays an Activity's
 * lifecycle, starting RESUMED.
 */
public class RxLifecycleTest implements LifecycleOwner {
    @NonNull private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * JUnit builds a new instance for each test, so each test starts from its own RESUMED
     * registry.
     */
    public RxLifecycleTest() {
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @NonNull @Override public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private void send(Lifecycle.Event event) {
        lifecycleRegistry.handleLifecycleEvent(event);
    }

    @Test public void observableGetsItemsUntilOnDestroy() {
        PublishSubject<String> subject = PublishSubject.create();
        // With no event given, ON_DESTROY is the one that disposes, as the assertions below show.
        TestObserver<String> observer = subject.compose(RxLifecycle.<String>from(this)).test();
        subject.onNext("before");
        send(Lifecycle.Event.ON_DESTROY);
        // The subject has no observer by now, so "after" is dropped and the observer sees neither
        // a value nor completion.
        subject.onNext("after");
        observer.assertValue("before").assertNotTerminated();
        assertFalse(subject.hasObservers());
    }

    @Test public void chosenEventAndLaterOnesDispose() {
        PublishSubject<String> subject = PublishSubject.create();
        // ON_PAUSE comes before ON_STOP and leaves the subscription alive. ON_STOP then ends it.
        subject.compose(RxLifecycle.<String>from(this, Lifecycle.Event.ON_STOP)).test();
        send(Lifecycle.Event.ON_PAUSE);
        assertTrue(subject.hasObservers());
        send(Lifecycle.Event.ON_STOP);
        assertFalse(subject.hasObservers());
    }

    @Test public void streamComposedAfterTheEventEndsAtOnce() {
        // The transformer is built while RESUMED, but it is applied only after ON_DESTROY, so the
        // subscription is disposed as soon as it is made.
        RxLifecycle<String> lifecycle = RxLifecycle.from(this);
        send(Lifecycle.Event.ON_DESTROY);
        PublishSubject<String> subject = PublishSubject.create();
        TestObserver<String> observer = subject.compose(lifecycle).test();
        subject.onNext("late");
        observer.assertEmpty();
        assertFalse(subject.hasObservers());
    }

    @Test public void downstreamDisposeDisposesUpstream() {
        PublishSubject<String> subject = PublishSubject.create();
        // The TestObserver is the downstream, and its dispose goes through the proxy to the
        // subject.
        subject.compose(RxLifecycle.<String>from(this)).test().dispose();
        assertFalse(subject.hasObservers());
    }

    @Test public void flowableKeepsBackpressureAndIsCancelledOnDestroy() {
        AtomicBoolean cancelled = new AtomicBoolean();
        // test(2) requests two items, so only 1 and 2 arrive. The later request(1) passes through
        // the proxy and brings 3.
        TestSubscriber<Integer> subscriber = Flowable.range(1, 10).doOnCancel(() -> cancelled.set(true))
                .compose(RxLifecycle.<Integer>from(this)).test(2);
        subscriber.assertValues(1, 2);
        subscriber.request(1);
        subscriber.assertValues(1, 2, 3);
        send(Lifecycle.Event.ON_DESTROY);
        assertTrue(cancelled.get());
        // Once the upstream has been cancelled, this request reaches nothing, so the values stay
        // 1, 2, 3.
        subscriber.request(5);
        subscriber.assertValues(1, 2, 3).assertNotTerminated();
    }

    @Test public void parallelFlowableBringsEveryItemUntilOnDestroy() {
        // 100 items are spread over 4 rails, each with its own proxy, and sequential merges them
        // back, so all 100 values and completion arrive.
        Flowable.range(1, 100).parallel(4).compose(RxLifecycle.<Integer>from(this)).sequential().test()
                .assertValueCount(100).assertComplete();
        PublishProcessor<Integer> processor = PublishProcessor.create();
        TestSubscriber<Integer> subscriber = processor.parallel(2).compose(RxLifecycle.<Integer>from(this))
                .sequential().test();
        processor.onNext(1);
        send(Lifecycle.Event.ON_DESTROY);
        // ON_DESTROY has already cancelled both rails, so 2 is not delivered and the processor has
        // no subscribers left.
        processor.onNext(2);
        subscriber.assertValue(1).assertNotTerminated();
        assertFalse(processor.hasSubscribers());
    }

    @SuppressWarnings("unchecked")
    @Test public void parallelFlowableRefusesMoreSubscribersThanRails() {
        ParallelFlowable<Integer> parallel = Flowable.range(1, 10).parallel(2).compose(RxLifecycle.<Integer>from(this));
        TestSubscriber<Integer>[] subscribers = new TestSubscriber[] {
                new TestSubscriber<>(), new TestSubscriber<>(), new TestSubscriber<>()};
        // Three subscribers for two rails: the ParallelFlowable rejects the whole array and
        // signals IllegalArgumentException to every subscriber.
        parallel.subscribe(subscribers);
        for (TestSubscriber<Integer> subscriber : subscribers) {
            subscriber.assertError(IllegalArgumentException.class);
        }
    }

    @Test public void singleDeliversUntilOnDestroy() {
        RxLifecycle<String> lifecycle = RxLifecycle.from(this);
        // One transformer serves several subscriptions. A Single that finishes before ON_DESTROY
        // delivers its value normally.
        Single.just("value").compose(lifecycle).test().assertResult("value");
        SingleSubject<String> subject = SingleSubject.create();
        TestObserver<String> observer = subject.compose(lifecycle).test();
        send(Lifecycle.Event.ON_DESTROY);
        subject.onSuccess("after");
        observer.assertEmpty();
        assertFalse(subject.hasObservers());
    }

    @Test public void maybeDeliversUntilOnDestroy() {
        RxLifecycle<String> lifecycle = RxLifecycle.from(this);
        Maybe.just("value").compose(lifecycle).test().assertResult("value");
        // An empty Maybe completes with no value, and that completion passes through too.
        Maybe.<String>empty().compose(lifecycle).test().assertResult();
        MaybeSubject<String> subject = MaybeSubject.create();
        TestObserver<String> observer = subject.compose(lifecycle).test();
        send(Lifecycle.Event.ON_DESTROY);
        subject.onSuccess("after");
        observer.assertEmpty();
        assertFalse(subject.hasObservers());
    }

    @Test public void completableDeliversUntilOnDestroy() {
        RxLifecycle<Object> lifecycle = RxLifecycle.from(this);
        Completable.complete().compose(lifecycle).test().assertResult();
        // An error passes through the proxy unchanged, just as completion does.
        Completable.error(new IOException()).compose(lifecycle).test().assertError(IOException.class);
        CompletableSubject subject = CompletableSubject.create();
        // A CompletableSubject's TestObserver has type Void, yet the same RxLifecycle<Object>
        // transformer applies to it.
        TestObserver<Void> observer = subject.compose(lifecycle).test();
        send(Lifecycle.Event.ON_DESTROY);
        subject.onComplete();
        observer.assertEmpty();
        assertFalse(subject.hasObservers());
    }
}
