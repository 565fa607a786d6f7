/*
 * Callback contract that reports a click on a view together with that item's position.
 */
package it.fenleno.artelab.meterreaderapp.activities;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
