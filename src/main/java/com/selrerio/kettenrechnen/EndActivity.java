/*
 * Shows the result of a finished timed round: MainActivity passes the mistake count, correct count
 * and total time as string extras, and they are written into three labels. restart opens
 * TimerActivity so a new duration can be chosen.
 */
package com.selrerio.kettenrechnen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class EndActivity extends AppCompatActivity {

    private TextView tvFehler, tvRichtig , tvZeit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        Intent intent = getIntent();

        tvFehler = findViewById(R.id.tvFalschEnd);
        tvRichtig = findViewById(R.id.tvRichtigEnd);
        tvZeit = findViewById(R.id.tvZeitEnd);

        tvFehler.setText("Fehler: " + intent.getStringExtra("Fehler"));
        tvRichtig.setText("Richtig: " + intent.getStringExtra("Richtig"));
        // Zeit arrives from MainActivity already as whole minutes plus ":00", for example "3:00".
        tvZeit.setText("Zeit: "+ intent.getStringExtra("Zeit"));
    }


    public void restart(View view) {
        Intent intent = new Intent(EndActivity.this, TimerActivity.class);
        startActivity(intent);
    }
}
