package com.rendalio.platinum;

import rx.Observer;

import timber.log.Timber;

/**
 * Observer whose completion and failure both end in {@link #onEnd()}; a value is ignored unless
 * a subclass overrides {@link #onNext(Object)}.
 */
public abstract class HDPRObserver<T> implements Observer<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
        onEnd();
    }

    @Override
    public void onError(Throwable throwable) {
        Timber.e(throwable, "Command failed");
        // Runs after a failure as after completion, so onEnd must not assume the command
        // succeeded.
        onEnd();
    }

    public void onEnd() {
    }
}
