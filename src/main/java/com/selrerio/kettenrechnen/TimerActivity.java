package com.selrerio.kettenrechnen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class TimerActivity extends AppCompatActivity {


    private EditText etTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        etTime = findViewById(R.id.etTime);
    }

    /**
     * Hides the soft keyboard before leaving.
     */
    public void startMain(View view) {
        if (!etTime.getText().toString().matches("\\d{1,18}")) {
            return;
        }

        if(etTime != null) {
            InputMethodManager iMM = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            iMM.hideSoftInputFromWindow(etTime.getWindowToken(), 0);
        }

        Intent i = new Intent(TimerActivity.this, MainActivity.class);
        // Raw text is passed through. MainActivity parses it with Long.valueOf as minutes, so only
        // a whole number of up to 18 digits, which always fits a long, gets here.
        i.putExtra("Time", etTime.getText().toString());
        startActivity(i);
    }

}
