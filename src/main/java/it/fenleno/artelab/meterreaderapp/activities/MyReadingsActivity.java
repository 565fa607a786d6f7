/*
 * Lists every reading saved in the local Room database as a row with its value and decoded
 * picture, and deletes them all after a confirmation dialog. onCreate opens the database, builds
 * the presenter on it, wires the delete button, then starts the first load. The presenter gets
 * this activity as its IMyReadingView, whose only method is getReadingsFromDb, so a confirmed
 * delete comes back here as a reload. A load runs the DAO query on an IO thread and hands the list
 * on the main thread to showReadings, which rebuilds the list from scratch.
 */
package it.fenleno.artelab.meterreaderapp.activities;

import android.arch.persistence.room.Room;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.fenleno.artelab.meterreaderapp.R;
import it.fenleno.artelab.meterreaderapp.contracts.IMyReadingView;
import it.fenleno.artelab.meterreaderapp.dbRoom.Image;
import it.fenleno.artelab.meterreaderapp.dbRoom.MeterReadingDatabase;
import it.fenleno.artelab.meterreaderapp.presenter.MyReadingsPresenter;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the readings stored on the phone, each with its value and image, and deletes them all
 * after a confirmation.
 */
public class MyReadingsActivity extends AppCompatActivity implements IMyReadingView {
    /**
     * Opened in onCreate and shared by the loading query here and, through its constructor, by the
     * presenter.
     */
    private MeterReadingDatabase db;
    private MyReadingsPresenter presenter;
    private LinearLayout readingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_readings);

        // Uses MainActivity's database name so this screen opens the same file the main screen
        // writes. With fallbackToDestructiveMigration, a schema version with no migration drops
        // the stored readings instead of failing to open.
        db = Room.databaseBuilder(getApplicationContext(),
                MeterReadingDatabase.class, MainActivity.DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
        // Must come after db is built, since the presenter is handed that database.
        presenter = new MyReadingsPresenter(this, db);
        readingsList = (LinearLayout) findViewById(R.id.readingsList);

        findViewById(R.id.buttonDeleteAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteAll();
            }
        });

        // Called last, once readingsList is set, because showReadings writes into it.
        getReadingsFromDb();
    }

    /**
     * Only the positive button reaches the presenter; the negative button has a null listener, so
     * it just closes the dialog and the rows stay.
     */
    private void confirmDeleteAll() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_all_confirm)
                .setPositiveButton(R.string.delete_all, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.deleteConfirmed();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void getReadingsFromDb() {
        // Room refuses queries on the main thread, so the rows are read on Schedulers.io().
        Single.fromCallable(new Callable<List<Image>>() {
            @Override
            public List<Image> call() {
                // Returns every row; an empty table gives an empty list, so showReadings leaves
                // the list with no rows.
                return db.daoAccess().fetchAllImages();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Image>>() {
                    @Override
                    public void onSuccess(List<Image> images) {
                        // observeOn moved delivery to the main thread, which is required because
                        // showReadings changes views.
                        showReadings(images);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // A failed query is only logged; the list keeps whatever it showed before.
                        Log.d("RX", "Error loading readings");
                    }
                });
    }

    private void showReadings(List<Image> images) {
        // Cleared first so a reload after deleting, or a second load, does not add rows beside the
        // old ones.
        readingsList.removeAllViews();
        for (Image image : images) {
            // The parent is passed so the row gets readingsList's layout params, but attachToRoot
            // is false because addView below attaches it once.
            View row = getLayoutInflater().inflate(R.layout.reading_item, readingsList, false);
            ((TextView) row.findViewById(R.id.readingValue)).setText(String.valueOf(image.getReadValue()));
            // imageEncoded holds base64 image bytes; if they do not decode to an image,
            // decodeByteArray returns null and the row's ImageView stays empty.
            byte[] imageBytes = Base64.decode(image.getImageEncoded(), Base64.DEFAULT);
            ((ImageView) row.findViewById(R.id.readingImage))
                    .setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            readingsList.addView(row);
        }
    }
}
