/*
 * Runs a timed chain-calculation drill. A random start number is shown, each Next press replaces
 * it with one operation such as "+37" or "/4" while currentNumber tracks the running result, and
 * after ten operations the player types the final value. A Handler loop counts down the minutes
 * from the "Time" extra and, at zero, passes the counters to EndActivity.
 */
package com.selrerio.kettenrechnen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    EditText etEingabe;
    TextView tvAufgabe, tvFalsch, tvRichtig;
    Button bNext, bTest;
    /**
     * taskCounter counts accepted operations in the current chain; -5 marks that a wrong answer
     * has just been revealed.
     */
    int richtig, fehler, currentNumber, taskCounter;
    /**
     * time is the raw minute text from TimerActivity; leftTime is the remaining time as last
     * formatted by the timer runnable.
     */
    String time, leftTime;

    Handler timerHandler;
    long startTime;
    Runnable timerRunable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        etEingabe = findViewById(R.id.etEingabe);
        tvAufgabe = findViewById(R.id.tvAufgabe);
        tvFalsch = findViewById(R.id.tvFalsch);
        tvRichtig = findViewById(R.id.tvRichtig);
        bNext = findViewById(R.id.bNext);
        bTest = findViewById(R.id.bTest);

        Intent intent = getIntent();
        time = intent.getStringExtra("Time");

        timerHandler = new Handler();

        timerRunable = new Runnable() {

            @Override
            public void run() {
                // Remaining ms = start + duration - now; with time "3" and 65,000 ms elapsed this
                // is 180,000 - 65,000 = 115,000, shown as 1:55.
                long millis = startTime - System.currentTimeMillis() + (Long.valueOf(time)*60*1000);

                if (millis <= 0) {
                    // No repost follows, so the loop ends and timeUp is called once.
                    timerHandler.removeCallbacks(this);
                    timeUp();
                    return;
                } else {
                    long minutes = millis / 1000 / 60;
                    long seconds = (millis / 1000) % 60;

                    leftTime = String.format("%d:%02d", minutes, seconds);
                    // Reposts itself about a millisecond later to keep leftTime current for
                    // showTime.
                    timerHandler.postDelayed(this, 1);
                }
            }
        };

        bTest.setVisibility(View.INVISIBLE);
        bNext.setVisibility(View.VISIBLE);
        etEingabe.setVisibility(View.INVISIBLE);

        currentNumber = newNumber();
        tvAufgabe.setText(String.valueOf(currentNumber));

        startTime = System.currentTimeMillis();
        timerHandler.postDelayed(timerRunable, 0);

    }

    /**
     * Picks one of four operations at random and returns its display text with the new result. A
     * draw that leaves 0 to 999 or divides inexactly is discarded by calling itself again, so
     * taskCounter grows only for accepted steps. Addends are 2 to 201, factors 2 to 11.
     */
    public Pair<String, Integer> generateTask(int currentNumber) {
        Random r = new Random();
        switch (r.nextInt(4)) {
            case 0: {
                //+
                int rndAdd = r.nextInt(200)+2;
                int rndNumber = currentNumber + rndAdd;

                if(rndNumber > 999) {
                    return generateTask(currentNumber);
                }

                taskCounter++;
                return new Pair<>("+" + rndAdd, rndNumber);
            }

            case 1: {
                int rndSubtr = r.nextInt(200)+2;
                int rndNumber = currentNumber - rndSubtr;

                if (rndNumber < 0) {
                    return generateTask(currentNumber);
                }

                taskCounter++;
                return new Pair<>("-"+rndSubtr, rndNumber);
            }

            case 2: {
                int random = r.nextInt(10)+2;
                int result = currentNumber * random;

                if (result > 999) {
                    return generateTask(currentNumber);
                }

                taskCounter++;
                return new Pair<>("*"+random, result);
            }

            case 3: {
                int rndFactor = r.nextInt(10)+2;
                int rndNumber = currentNumber / rndFactor;

                // With 84 and factor 7 the step is "/7" giving 12; factor 5 leaves a remainder and
                // forces a new draw.
                if (currentNumber % rndFactor != 0) {
                    return generateTask(currentNumber);
                }

                taskCounter++;
                return new Pair<>("/"+rndFactor, rndNumber);
            }
        }

        return null;
    }


    public int newNumber() {
        Random r = new Random();
        return r.nextInt(200);
    }

    /**
     * After a revealed wrong answer (taskCounter -5) this starts a new chain from a fresh number
     * instead of continuing from the old result.
     */
    public void next(View view) {
        if (taskCounter == -5) {
            currentNumber = newNumber();
            tvAufgabe.setText(String.valueOf(currentNumber));
            taskCounter = 0;
        } else {
            // Checked before generating, so the press at counter 9 shows the tenth operation
            // together with the input field and Test button.
            if (taskCounter >= 9) {
                bTest.setVisibility(View.VISIBLE);
                bNext.setVisibility(View.INVISIBLE);
                etEingabe.setVisibility(View.VISIBLE);
            }

            Pair<String, Integer> task = generateTask(currentNumber);

            tvAufgabe.setText(String.valueOf(task.first));
            currentNumber = task.second;
        }
    }

    public void test(View view) {
        // Only 1 to 9 digits pass, so parseInt cannot overflow; other input changes nothing.
        if (etEingabe.getText().toString().matches("\\d{1,9}")) {
            int inputNumber = Integer.parseInt(etEingabe.getText().toString());
            if (inputNumber == currentNumber) {
                richtig++;
                currentNumber = newNumber();
                tvAufgabe.setText(String.valueOf(currentNumber));
                tvRichtig.setText("Richtig: " + String.valueOf(richtig));
                etEingabe.setText("");
                etEingabe.setVisibility(View.INVISIBLE);
                bTest.setVisibility(View.INVISIBLE);
                bNext.setVisibility(View.VISIBLE);
                taskCounter = 0;
            } else {
                // The task label now shows the answer, and the -5 marker makes the next Next press
                // start a fresh chain.
                tvAufgabe.setText("Richtige Lösung: " + String.valueOf(currentNumber));
                fehler++;
                tvFalsch.setText("Falsch: " + String.valueOf(fehler));
                etEingabe.setText("");
                etEingabe.setVisibility(View.INVISIBLE);
                bTest.setVisibility(View.INVISIBLE);
                bNext.setVisibility(View.VISIBLE);


                taskCounter = -5;


            }
        }
    }

    /**
     * Abandoning a chain counts as a mistake and starts a new one.
     */
    public void skip(View view) {
        taskCounter = 0;

        currentNumber = newNumber();
        tvAufgabe.setText(String.valueOf(currentNumber));
        etEingabe.setText("");
        etEingabe.setVisibility(View.INVISIBLE);
        bTest.setVisibility(View.INVISIBLE);
        bNext.setVisibility(View.VISIBLE);
        fehler++;
        tvFalsch.setText("Falsch: " + String.valueOf(fehler));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown step so timeUp is not reached after destruction.
        timerHandler.removeCallbacks(timerRunable);
    }

    private void timeUp() {
        Intent i = new Intent(MainActivity.this, EndActivity.class);
        i.putExtra("Fehler", String.valueOf(fehler));
        i.putExtra("Richtig", String.valueOf(richtig));
        i.putExtra("Zeit", time + ":00");

        startActivity(i);
    }

    public void showTime(View view) {
        Toast.makeText(MainActivity.this, leftTime, Toast.LENGTH_SHORT).show();
    }
}
