/*
 * Covers the poll list, answering and submitting a poll, and the record of submitted polls.
 * pollIntentFromList serves the two-poll POLLS reply, taps a row and returns the started intent
 * after a Parcel round trip, so everything the list puts in that intent must survive parceling;
 * pick taps a radio option inside a question row. Submitted poll ids are read back through
 * MyApplication's component and from the preferences file on disk.
 */
package com.my.tv.startfmmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.testserver.FakeServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

public class PollTest extends ScreenTestBase {

    /**
     * Poll "5" has two questions with two options each; poll "6" has one question with one option,
     * so a single pick answers it fully.
     */
    private static final String POLLS = "{\"data\":[{\"id\":\"5\",\"name\":\"Best Show\",\"questions\":["
            + "{\"id\":\"51\",\"title\":\"Morning?\",\"options\":[{\"id\":\"511\",\"title\":\"Yes\"},{\"id\":\"512\",\"title\":\"No\"}]},"
            + "{\"id\":\"52\",\"title\":\"Evening?\",\"options\":[{\"id\":\"521\",\"title\":\"Drive\"},{\"id\":\"522\",\"title\":\"Chart\"}]}]},"
            + "{\"id\":\"6\",\"name\":\"Quiz\",\"questions\":[{\"id\":\"61\",\"title\":\"Q?\",\"options\":[{\"id\":\"611\",\"title\":\"A\"}]}]}]}";

    /** Opens the list, taps the poll and returns the intent it starts, passed through a Parcel as Android does. */
    private Intent pollIntentFromList(int position) {
        // req_frag 1 opens the list, and tapping a poll must start MainActivity with req_frag 9.
        server.answer("poll/polls", POLLS);
        MainActivity list = open(1);
        RecyclerView polls = list.findViewById(R.id.recycler_main);
        assertEquals(2, polls.getAdapter().getItemCount());
        assertEquals("Quiz", text(row(polls, 1), R.id.text_popup_item));
        click(row(polls, position));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(9, next.getIntExtra("req_frag", -1));
        // setDataPosition(0) rewinds before reading, since reading would otherwise begin at the
        // end of what was written; recycle returns the parcel once the copy exists.
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void pick(RecyclerView questions, int question, int option) {
        ((RadioGroup) row(questions, question).findViewById(R.id.radio_options)).getChildAt(option).performClick();
    }

    @Test
    public void pollFromListIsAnsweredAndSubmittedOnce() throws Exception {
        Intent pollIntent = pollIntentFromList(0);
        server.answer("poll/poll_submittion", "{\"success\":\"yes\"}");
        MainActivity poll = open(pollIntent);
        assertEquals("Best Show", text(poll.findViewById(R.id.ll_parent), R.id.text_competition_name));
        RecyclerView questions = poll.findViewById(R.id.recycler_main);
        assertEquals(2, questions.getAdapter().getItemCount());
        assertEquals("Evening?", text(row(questions, 1), R.id.text_question));
        assertEquals(2, ((RadioGroup) row(questions, 1).findViewById(R.id.radio_options)).getChildCount());

        // Picking option 1 after option 0 on the first question must replace the earlier pick, so
        // the post holds 512 for question 51, not 511.
        pick(questions, 0, 0);
        pick(questions, 0, 1);
        pick(questions, 1, 0);
        click(poll.findViewById(R.id.btn_submit_poll));

        FakeServer.Recorded sent = server.last("poll/poll_submittion");
        assertEquals("POST", sent.method());
        assertEquals("5", sent.form().get("poll_id"));
        JSONArray answers = new JSONArray(sent.form().get("submitted_data"));
        assertEquals(2, answers.length());
        // Answers are keyed by question id so their order in the array does not matter.
        JSONObject byQuestion = new JSONObject();
        for (int i = 0; i < answers.length(); i++) {
            byQuestion.put(answers.getJSONObject(i).getString("question_id"), answers.getJSONObject(i).getString("answer_id"));
        }
        assertEquals("512", byQuestion.getString("51"));
        assertEquals("521", byQuestion.getString("52"));
        // After a "yes" reply the button is hidden and id "5" is recorded; reopening the same
        // intent hides the button from the start.
        assertEquals(View.GONE, poll.findViewById(R.id.btn_submit_poll).getVisibility());
        assertTrue(MyApplication.getInstance().getComponent().getPollSubmitted().contains("5"));

        assertEquals(View.GONE, open(pollIntent).findViewById(R.id.btn_submit_poll).getVisibility());
    }

    private MainActivity answerAndSubmit(Intent pollIntent) {
        MainActivity poll = open(pollIntent);
        pick(poll.findViewById(R.id.recycler_main), 0, 0);
        click(poll.findViewById(R.id.btn_submit_poll));
        return poll;
    }

    @Test
    public void aFailedSubmissionSaysSoAndOffersTheButtonAgain() {
        // A 500 reply hides the submit spinner, shows the button again and toasts the no-internet
        // string.
        server.answer("poll/poll_submittion", 500, "{}");
        MainActivity poll = answerAndSubmit(pollIntentFromList(1));
        assertEquals(View.GONE, poll.findViewById(R.id.progressBar_submit).getVisibility());
        assertEquals(View.VISIBLE, poll.findViewById(R.id.btn_submit_poll).getVisibility());
        assertEquals(poll.getString(R.string.str_error_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAYesStoresThePollAndEveryStoredPollIsWritten() throws Exception {
        // A reply of "no" still posts poll_id 6 but records nothing.
        Intent quiz = pollIntentFromList(1);
        server.answer("poll/poll_submittion", "{\"success\":\"no\"}");
        answerAndSubmit(quiz);
        assertEquals("6", server.last("poll/poll_submittion").form().get("poll_id"));
        assertTrue(MyApplication.getInstance().getComponent().getPollSubmitted().isEmpty());

        // With "yes" replies both polls are recorded, and the preferences file must hold each id
        // as a string entry, so the record survives on disk.
        server.answer("poll/poll_submittion", "{\"success\":\"yes\"}");
        answerAndSubmit(quiz);
        answerAndSubmit(pollIntentFromList(0));
        assertEquals(new HashSet<>(Arrays.asList("5", "6")), MyApplication.getInstance().getComponent().getPollSubmitted());
        File file = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/ae.admedia.starfm_default.xml");
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Passing the file text as the message prints it when an id is missing.
        assertTrue(stored, stored.contains("<string>5</string>") && stored.contains("<string>6</string>"));
    }
}
