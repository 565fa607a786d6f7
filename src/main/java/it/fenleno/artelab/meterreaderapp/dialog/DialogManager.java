/*
 * Builds and shows three alert dialogs on the activity the view supplies: a request to rate the
 * app, a notice that the read limit was reached with an option handled by the view's
 * contactUsIntent, and an explanation shown before the system permission request. Each method
 * builds, creates and shows its dialog in one call and keeps no reference to it; positive buttons
 * call back into the view or ActivityCompat, and negative buttons only close the dialog.
 */
package it.fenleno.artelab.meterreaderapp.dialog;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import it.fenleno.artelab.meterreaderapp.contracts.IMainView;

public class DialogManager {
    private IMainView view;

    public DialogManager(IMainView view){
        this.view = view;
    }

    public void buildRateDialog(String message, String positiveController, String negativeController){
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivityRef());
        // Not cancelable, so Back or a touch outside does not close it; the user has to pick one
        // of the two buttons.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveController, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        view.rateApp();
                    }
                })
                .setNegativeButton(negativeController, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void buildLimitReachedDialog(String message, String positiveController, String negativeController, String maxReads){

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivityRef());
        // The message is a format string filled with maxReads, so it needs one %s placeholder:
        // "Limit of %s reads" with "5" gives "Limit of 5 reads"; a %d placeholder would throw
        // because maxReads is a String.
        builder.setMessage(String.format(message, maxReads))
                .setCancelable(false)
                .setPositiveButton(positiveController, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        view.contactUsIntent();
                    }
                })
                .setNegativeButton(negativeController, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void buildPermissionRequestDialog(@SuppressWarnings("SameParameterValue") final String[] permissions, final int requestCode,
                                             String message, final String positiveController, String negativeController){
        // Unlike the other two dialogs, this one keeps the default cancelable state, so Back
        // dismisses it without requesting anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getActivityRef());
        builder.setMessage(message);
        builder.setPositiveButton(positiveController, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer arrives in the activity's onRequestPermissionsResult under the same
                // requestCode.
                ActivityCompat.requestPermissions(view.getActivityRef(), permissions, requestCode);
            }
        });
        builder.setNegativeButton(negativeController, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
