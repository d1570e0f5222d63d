/*
 * Demo entry point: a LifecycleRegistry plays an owner that is already resumed. A subject is
 * composed with RxLifecycle, each argument is pushed through and printed, and then ON_DESTROY is
 * sent. The closing line shows whether the subject still has an observer.
 */
package ltd.dolink.lifecycle.dispose.rxjava2;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.reactivex.subjects.PublishSubject;

/**
 * The library's start: a LifecycleRegistry plays an Activity's lifecycle, and a subject's stream
 * is tied to it until ON_DESTROY.
 */
public class Example implements LifecycleOwner {
    @NonNull private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull @Override public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public static void main(String[] args) {
        Example owner = new Example();
        // RESUMED is set before composing, as the tests do.
        owner.lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        PublishSubject<String> subject = PublishSubject.create();
        subject.compose(RxLifecycle.from(owner)).subscribe(item -> System.out.println("received: " + item));
        for (String arg : args) {
            subject.onNext(arg);
        }
        // After this event the tests expect the subscription to be disposed, so the next item is
        // not printed.
        owner.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        subject.onNext("sent after ON_DESTROY");
        System.out.println("observer left after ON_DESTROY: " + subject.hasObservers());
    }
}
