/*
 * Gives every screen test a new FakeServer and cleared app-wide state, and runs the app's
 * AsyncTasks on one counted background thread so tests can wait for them. The @Before method swaps
 * the AsyncTask executor and resets the static singletons and playback fields, which would
 * otherwise carry over between tests in the same JVM. open and click both end in settle, so
 * assertions see the screen after its requests have finished and their results have reached the
 * main looper. The @After method settles once more before it stops the thread and closes the
 * server.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.my.tv.startfmmobile.database.AppDatabase;
import com.my.tv.startfmmobile.services.PlaybackState;
import com.my.tv.startfmmobile.services.SongService;
import com.my.tv.testserver.FakeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in server and fresh app state, and waits for the app's
 * background requests the way a user waits for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected FakeServer server;
    /** Runs the app's AsyncTasks one after another, as Android's default executor does. */
    private final ExecutorService taskThread = Executors.newSingleThreadExecutor();
    /**
     * Counts the tasks handed to the executor that have not finished yet. It is read by settle and
     * is zero only when no task is queued or running.
     */
    private final AtomicInteger unfinishedTasks = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = new FakeServer();
        // Every AsyncTask the app starts goes through this lambda instead of Robolectric's paused
        // executor. Its background work then really runs on taskThread, while its results are
        // still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The count goes up before execute, so a task that is queued but not yet running
            // already holds settle back.
            unfinishedTasks.incrementAndGet();
            taskThread.execute(() -> {
                try {
                    // The decrement sits in a finally block, so a task that throws still releases
                    // settle instead of making it wait out its 20 second limit.
                    task.run();
                } finally {
                    unfinishedTasks.decrementAndGet();
                }
            });
        });
        // Sets the static INSTANCE field of AppDatabase to null through reflection, so a database
        // left there by an earlier test is not reused.
        Field instance = AppDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static state in the analytics, attribution and messaging libraries, PlaybackState and
        // SongService lasts for the whole JVM, so each of these fields is put back to its starting
        // value here.
        FirebaseAnalytics.reset();
        Adjust.reset();
        FirebaseMessaging.getSubscribedTopics().clear();
        PlaybackState.isPaused = false;
        PlaybackState.currentIndex = 0;
        PlaybackState.playlist.clear();
        PlaybackState.playbackHandler = null;
        SongService.currentSongTitle = "";
        SongService.isLiveStream = false;
        SongService.controlHandler = null;
    }

    @After
    public void stopServer() throws Exception {
        // Settles first, so tasks that are running or queued can finish while the server still
        // answers. shutdownNow then interrupts any task that outlived the timeout.
        settle();
        taskThread.shutdownNow();
        server.close();
    }

    /**
     * Builds an Intent addressed to MainActivity that carries reqFrag as the req_frag extra, then
     * hands it to open(Intent).
     */
    protected MainActivity open(int reqFrag) {
        return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("req_frag", reqFrag));
    }

    protected MainActivity open(Intent intent) {
        // setup() drives the activity through create, start, resume and visible. settle then lets
        // the requests started during those steps finish before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    protected void click(View view) {
        // Fails when the view or one of its ancestors is hidden, so a click only succeeds on
        // something a user could tap; performClick alone would fire even on a view that is gone.
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        settle();
    }

    /**
     * Runs the main looper until every request task has finished and its result was delivered.
     */
    protected void settle() {
        // Gives up after 20 seconds without failing, so a later assertion is what reports the
        // missing result.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers the results that finished tasks have posted. The check after
            // it needs both no unfinished task and an idle looper, because a delivered result can
            // start another task or post more messages.
            shadowOf(Looper.getMainLooper()).idle();
            if (unfinishedTasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            sleep(10);
        }
    }

    /**
     * Unlike settle, this polls a condition named by the caller. After 10 seconds it fails with
     * "timed out waiting for" followed by that name, and it idles the main looper between checks.
     */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Restores the interrupt flag instead of throwing, so the calling loops keep polling until
     * their own deadlines.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
