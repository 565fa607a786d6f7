/*
 * Stores meter images in the local database off the main thread. insertIntoDb adds an image and
 * hands the new row id to the view, and updateDb writes a read value into the row with a given id.
 * Both methods run their database work on the I/O scheduler and deliver the outcome on the main
 * thread, where the view may be touched.
 */
package it.fenleno.artelab.meterreaderapp.presenter;

import android.util.Log;

import it.fenleno.artelab.meterreaderapp.contracts.IMainView;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InternalDbManager {
    private MeterReadingDatabase meterReadingDatabase;
    private IMainView view;

    public InternalDbManager(MeterReadingDatabase meterReadingDb, IMainView view){
        this.meterReadingDatabase = meterReadingDb;
        this.view = view;
    }


    void insertIntoDb(final Image image) {
        Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                // The long returned by insertSingleImage is the id the view receives, wrapped in a
                // one-element list to fit the Single's type.
                long imageId = meterReadingDatabase.daoAccess().insertSingleImage(image);
                return Collections.singletonList(imageId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> imageId) {
                        // Runs on the main thread, so the view can store the id directly; get(0)
                        // cannot fail because the list always holds one element.
                        view.setIdFromInsertedImage(imageId.get(0));
                        Log.d("InternalDb", "Image inserted into DB!");
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.d("RX", "Error processing image!", error);
                        // No row was inserted, so the tick must not update the row of an earlier
                        // read: 0 is the id that no row has, as before any insert.
                        view.setIdFromInsertedImage(0);
                    }
                });
    }

    /**
     * Returns at once; the update of readValue for row id runs later on an I/O thread, so a read
     * made right after may not see it yet.
     */
    public void updateDb(final long id, final String readValue) {
        Single.fromCallable(new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                meterReadingDatabase.daoAccess().updateImage(id,readValue);
                // The update yields nothing, so the Single emits null, which onSuccess ignores.
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> l) {
                        Log.d("InternalDb", "Image updated into DB!");
                    }


                    @Override
                    public void onError(Throwable error) {
                        // Failures are only logged, with their cause, and the view is not notified.
                        Log.d("RX", "Error processing image!", error);
                    }
                });

    }
}
