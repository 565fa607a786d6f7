package it.fenleno.artelab.meterreaderapp.permissions;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import it.fenleno.artelab.meterreaderapp.activities.MainActivity;
import it.fenleno.artelab.meterreaderapp.dialog.DialogManager;

/**
 * Checks and requests runtime permissions. When the system says a rationale is due, it first shows
 * an explanation dialog through DialogManager.
 */
public class PermissionsManager {
    private MainActivity mainActivityRef;
    private DialogManager dialogManager;

    public PermissionsManager(final MainActivity mainActivityRef, DialogManager dialogManager){
        this.mainActivityRef = mainActivityRef;
        this.dialogManager = dialogManager;
    }

    /**
     * Returns true only when the permission is already granted.
     */
    public boolean checkPermission(String permission)
    {
        int result = ActivityCompat.checkSelfPermission(this.mainActivityRef, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldShowRationale(MainActivity mainActivityRef, String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(mainActivityRef, permission);
    }

    private void requestPermissions (MainActivity mainActivityRef, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(mainActivityRef, permissions, requestCode);
    }

    /**
     * permissionsToCheck decides between a rationale dialog and a direct request, while
     * permissions is the full set that gets requested. Each entry acts on its own, so two entries
     * can start two dialogs or requests with the same requestCode. An empty array requests
     * nothing.
     */
    public void requestPermissions(String message, String yes, String no, final String[] permissions,
                                    final int requestCode, String[] permissionsToCheck){
        for(String permission: permissionsToCheck){
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            if (shouldShowRationale(this.mainActivityRef, permission)) {
                Log.i(this.mainActivityRef.getTag(), permission + " permission rationale to provide additional context.");
                this.dialogManager.buildPermissionRequestDialog(permissions, requestCode, message, yes, no);
            }
            else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request previously
                // and checked "Don't ask again".
                requestPermissions(this.mainActivityRef, permissions, requestCode);
            }
        }

    }
}
