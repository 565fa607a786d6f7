/*
 * Sends a request through RequestToDjango on an I/O thread and ignores the outcome, so callers
 * return at once and get no result back.
 */
package it.fenleno.artelab.meterreaderapp.presenter;

import android.util.Log;

import it.fenleno.artelab.meterreaderapp.request.RequestToDjango;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class DBUpdater {
    /**
     * The params are passed to processRequest unchanged and in order; each call builds a new
     * RequestToDjango.
     */
    void update(final String... params) {
        Single.fromCallable(new Callable<List<Object>>() {
            @Override
            public List<Object> call() {
                RequestToDjango requestToDjango = new RequestToDjango();
                requestToDjango.processRequest(params);
                // No result is needed, so the Single emits null and onSuccess does nothing with
                // it.
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> osList) {
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Errors are only logged at debug level, with their cause, and the caller is
                        // never told.
                        Log.d("RX", "Error processing image!", error);
                    }
                });
    }
}
