package it.fenleno.artelab.meterreaderapp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import it.fenleno.artelab.meterreaderapp.R;

/**
 * Screen that only shows the steps of use; it holds no logic or state.
 */
public class TutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
