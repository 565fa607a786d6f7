/*
 * Runs the DAO's deleteImages call on an IO thread and, once it completes, asks the readings view
 * on the main thread to reload its readings from the database.
 */
package it.fenleno.artelab.meterreaderapp.presenter;

import it.fenleno.artelab.meterreaderapp.contracts.IMyReadingView;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyReadingsPresenter {

    private MeterReadingDatabase meterReadingDatabase;
    private IMyReadingView myReadingsActivity;

    public MyReadingsPresenter(IMyReadingView meterReadingView, MeterReadingDatabase meterReadingDatabase) {
        this.meterReadingDatabase = meterReadingDatabase;
        this.myReadingsActivity = meterReadingView;
    }

    public void deleteConfirmed() {
        Single.fromCallable(new Callable<List<List<Image>>>() {
            @Override
            public List<List<Image>> call() {
                meterReadingDatabase.daoAccess().deleteImages();
                // The emitted list carries nothing; it only lets the Single succeed so that
                // onCompleted fires.
                return Collections.singletonList(null);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<List<List<Image>>>() {
              @Override
              public void onCompleted() {
                  // The reload runs only after the delete has finished on the IO thread, so the
                  // list it reads already reflects that call.
                  myReadingsActivity.getReadingsFromDb();
              }

              // A failed delete never reaches onCompleted, so the view is not reloaded.
              @Override
              public void onError(Throwable e) {

              }

              @Override
              public void onNext(List<List<Image>> lists) {

              }
          });
    }
}
