/*
 * Drives the app end to end under Robolectric. Each round starts in TimerActivity: the test types
 * minutes, presses its Start button and builds MainActivity from the intent that button sent.
 * Chains are then played by clicking bNext and bTest, and the paused main looper is advanced to
 * run the round's clock. The tests share no state, since every test builds its own activities.
 * Buttons are found by their visible label, so changing a label in a layout breaks these tests
 * even when the ids stay the same.
 */
package com.selrerio.kettenrechnen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Runs each job through the app's own activities, layouts and intents. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selrerio.kettenrechnen")
public class KettenrechnenTest {

    /** The README's start: launches the activity that the manifest names as launcher. */
    @Test
    public void start() throws Exception {
        // The launcher is read from the manifest, so this test fails if the launcher entry moves
        // to another activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selrerio.kettenrechnen");
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();

        assertTrue(activity instanceof TimerActivity);
        assertTrue(activity.findViewById(R.id.etTime).isShown());
        assertTrue(activity.getSupportActionBar().isShowing());
        System.out.println("Shown: " + activity.getLocalClassName() + ", titled "
                + activity.getSupportActionBar().getTitle());
    }

    @Test
    public void startMainPassesMinutes() {
        MainActivity main = round("3");

        assertEquals("3", main.getIntent().getStringExtra("Time"));
        assertFreshStart(main);

        // A second TimerActivity with nothing typed: pressing Start must start no activity at all.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        press(timer, "Start");
        assertNull("empty", shadowOf(timer).getNextStartedActivity());
    }

    @Test
    public void chainShowsTenOperationsThenTheAnswerField() {
        // All checks live in chain, which asserts every one of the ten steps.
        MainActivity main = round("1");
        chain(main);
    }

    @Test
    public void testCountsRightAndWrongAnswers() {
        MainActivity main = round("1");
        // chain returns the exact result, so this answer must count as right and the screen must
        // reset to a new start value.
        main.etEingabe.setText(String.valueOf(chain(main)));
        main.bTest.performClick();
        assertEquals("Richtig: 1", main.tvRichtig.getText().toString());
        assertFreshStart(main);

        int result = chain(main);
        // Both an empty answer and a number too big for int must leave bTest visible. The later
        // "Falsch: 1" shows that neither was counted as wrong.
        for (String answer : new String[] {"", "99999999999"}) {
            main.etEingabe.setText(answer);
            main.bTest.performClick();
            assertEquals(answer, View.VISIBLE, main.bTest.getVisibility());
        }
        // result + 1 is always wrong. After it, tvAufgabe shows the right result, and only bNext
        // moves on to a fresh start.
        main.etEingabe.setText(String.valueOf(result + 1));
        main.bTest.performClick();
        assertEquals("Falsch: 1", main.tvFalsch.getText().toString());
        assertEquals("Richtige Lösung: " + result, main.tvAufgabe.getText().toString());
        main.bNext.performClick();
        assertFreshStart(main);
        chain(main);
    }

    @Test
    public void skipCountsAnErrorAndStartsAFreshChain() {
        MainActivity main = round("1");
        // One bNext click puts the chain past its start, so the skip happens mid-chain with no
        // answer entered.
        main.bNext.performClick();
        press(main, "Überspringen");

        assertEquals("Falsch: 1", main.tvFalsch.getText().toString());
        assertFreshStart(main);
        chain(main);
    }

    @Test
    public void showTimeToastsTheTimeLeft() {
        MainActivity main = round("1");
        // idleFor moves the paused main looper's clock forward 30 seconds and runs the callbacks
        // due in that time. For a one-minute round the toast must then read 0:29.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        press(main, "Zeit");

        assertEquals("0:29", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeUpShowsTheScoreOnce() {
        // endOfRound leaves one skipped chain and no right answers, and the entered length of 1
        // minute shows as 1:00.
        EndActivity end = endOfRound();

        assertEquals("Fehler: 1", text(end, R.id.tvFalschEnd));
        assertEquals("Richtig: 0", text(end, R.id.tvRichtigEnd));
        assertEquals("Zeit: 1:00", text(end, R.id.tvZeitEnd));
    }

    @Test
    public void rotationKeepsTheRoundAndLeavingItStopsTheClock() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(
                MainActivity.class, new Intent().putExtra("Time", "1")).setup();
        press(controller.get(), "Überspringen");
        // The orientation change recreates the activity, so controller.get() now returns the new
        // instance, which must still hold the error count.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("Falsch: 1", text(controller.get(), R.id.tvFalsch));

        // After destroy, 61 seconds runs past the one-minute round, yet no activity may start, so
        // leaving must stop the clock.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void restartGoesBackToTimeEntry() {
        EndActivity end = endOfRound();
        press(end, "Neue Runde");

        assertEquals(TimerActivity.class.getName(),
                shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The intent captured from the Start button carries the typed minutes as the "Time" extra, as
     * a string.
     */
    private static MainActivity round(String minutes) {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        ((TextView) timer.findViewById(R.id.etTime)).setText(minutes);
        press(timer, "Start");
        Intent intent = shadowOf(timer).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** A one-minute round with one skipped chain, played until time is up. */
    private static EndActivity endOfRound() {
        MainActivity main = round("1");
        press(main, "Überspringen");
        // The first 61 seconds pass the end of the round and capture the intent that opens
        // EndActivity. A further 61 seconds must start nothing else, so the end screen opens only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(main).getNextStartedActivity());
        return Robolectric.buildActivity(EndActivity.class, intent).setup().get();
    }

    /** Presses bNext ten times, checking each operation; returns the chain's result. */
    private static int chain(MainActivity main) {
        // The chain starts from the start value shown in tvAufgabe, which must parse as an int.
        int value = Integer.parseInt(main.tvAufgabe.getText().toString());
        for (int step = 1; step <= 10; step++) {
            main.bNext.performClick();
            String task = main.tvAufgabe.getText().toString();
            // A task is one operator character followed by the operand. For example "-15" gives
            // '-' and 15, so the minus is never read as a sign.
            char operation = task.charAt(0);
            int operand = Integer.parseInt(task.substring(1));
            // Operands run from 2 to 11 for '*' and '/', and from 2 to 201 for '+' and '-'.
            int max = operation == '*' || operation == '/' ? 11 : 201;
            assertTrue(task, operand >= 2 && operand <= max);
            switch (operation) {
                case '+': value += operand; break;
                case '-': value -= operand; break;
                case '*': value *= operand; break;
                default:
                    // Division must be exact. For example 84 with "/7" gives remainder 0 and the
                    // value 12.
                    assertEquals(task, 0, value % operand);
                    value /= operand;
            }
            // Every value along the chain, not only the last one, must stay between 0 and 999.
            assertTrue(task, value >= 0 && value <= 999);
            // The answer field and bTest appear together, and only after the tenth step.
            assertEquals(step == 10 ? View.VISIBLE : View.INVISIBLE, main.bTest.getVisibility());
            assertEquals(main.bTest.getVisibility(), main.etEingabe.getVisibility());
        }
        return value;
    }

    private static void assertFreshStart(MainActivity main) {
        int value = Integer.parseInt(main.tvAufgabe.getText().toString());
        // A fresh start value lies between 0 and 199.
        assertTrue(value >= 0 && value < 200);
        assertEquals(View.INVISIBLE, main.etEingabe.getVisibility());
        assertEquals(View.INVISIBLE, main.bTest.getVisibility());
        assertEquals(View.VISIBLE, main.bNext.getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the button with that label, as its layout binds it. */
    private static void press(Activity activity, String label) {
        ArrayList<View> views = new ArrayList<>();
        // views.get(0) throws if no view shows the label. With several matches, the first one
        // found is clicked.
        activity.getWindow().getDecorView().findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
