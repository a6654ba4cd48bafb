/*
 * Adapts a BridgeCommand into an RxJava OnSubscribe. Subscribing runs the command on the
 * subscribing thread, inside call itself. The subscriber then gets the one result followed by
 * completion, or any of the four checked failures through onError.
 */
package com.rendalio.platinum;

import com.rendalio.platinum.library.Commands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;

public abstract class CommandFunc<T> extends HDPRObserver<T> implements Observable.OnSubscribe<T>, BridgeCommand<T>{

    @Override
    public void call(Subscriber<? super T> subscriber) {

        try {
            T data = run();
            subscriber.onNext(data);
            subscriber.onCompleted();
        }catch (IOException e) {
            subscriber.onError(e);
        } catch (Commands.RendaLioException e) {
            subscriber.onError(e);
        } catch (InterruptedException e) {
            subscriber.onError(e);
        } catch (TimeoutException e) {
            subscriber.onError(e);
        }
    }
}
