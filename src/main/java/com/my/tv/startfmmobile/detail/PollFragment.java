/*
 * Shows one poll passed in as a Parcelable argument, collects one chosen option per question and
 * submits the answers as a multipart form. setupPage hides the submit button for a poll that
 * CommonUtils.isSaved reports, shows the poll's name and hands its questions to a PollAdapter
 * whose selection callback writes into the answers map. The submit click stores pollId and a JSON
 * array built from answers in fields, then starts a UrlLoadTask whose callback reads those fields
 * in getRequestBody, so they must be set before execute. On a "yes" reply the poll id is added to
 * the application's stored set of submitted polls.
 */
package com.my.tv.startfmmobile.detail;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.adapter.PollAdapter;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.Poll;
import com.my.tv.startfmmobile.utils.CommonUtils;
import com.my.tv.startfmmobile.utils.SpaceItemDecoration;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollFragment extends Fragment {

    private MainActivity activity;
    /**
     * Read from the arguments in onCreate; null when there are no arguments or nothing under
     * "param3", which makes setupPage show the no-data view.
     */
    private Poll poll;
    private TextView submitButton, competitionName;
    private ProgressBar progressBar, submitProgress;
    private RecyclerView recyclerView;
    private PageTopView pageTopView;
    private PageBottomView pageBottomView;
    private AsyncTask<Void, Void, Integer> submitTask;
    private ErrorView errorView;
    private PollAdapter adapter;
    /**
     * Both start empty and are set on each submit click, then read later by
     * callback.getRequestBody and onSuccess.
     */
    private String pollId = "", submittedData = "";
    /**
     * Question id to chosen option id, created in showOptions; a later pick for the same question
     * overwrites the earlier one, so each question adds at most one answer.
     */
    private HashMap<String, String> answers;
    private LinearLayout contentLayout;

    /**
     * param3 carries the Poll shown by this page.
     */
    public static PollFragment newInstance(String param1, String param2, Parcelable param3) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putParcelable("param3", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            String param1 = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
            poll = getArguments().getParcelable("param3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll, container, false);
        bindViews(view);
        setupPage();
        return view;
    }

    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recycler_main);
        pageTopView = view.findViewById(R.id.page_top_view);
        pageBottomView = view.findViewById(R.id.page_bottom_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        competitionName = view.findViewById(R.id.text_competition_name);
        errorView = view.findViewById(R.id.error_view);
        submitButton = view.findViewById(R.id.btn_submit_poll);
        submitProgress = view.findViewById(R.id.progressBar_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values go into fields because the callback builds the form body from them
                // later; nothing is sent if either is empty, but with no option picked the map is
                // empty and buildAnswersJson returns "[]", which is not empty, so the request is
                // still sent.
                pollId = poll.getId();
                submittedData = buildAnswersJson(answers);
                if (!TextUtils.isEmpty(pollId) && !TextUtils.isEmpty(submittedData)) {
                    // Only key and user id go in the query; poll id and answers travel in the
                    // multipart body from getRequestBody.
                    String url = "https://admin.mangomolo.com/analytics/index.php/endpoint/poll/poll_submittion" +
                            "?key=" +
                            ServerConfig.urlKey +
                            "&user_id=" +
                            ServerConfig.urlUserId;
                    Logger.log("home123_url_PollSubmittion123", url);
                    // A new task starts on each click; onStart hides the submit button, so no
                    // further click reaches this listener while the request runs.
                    submitTask = new UrlLoadTask(activity, 11111, url, null, callback).execute();
                }
            }
        });
    }

    private UrlLoadTask.Callback callback = new UrlLoadTask.Callback() {
        // Holds the last parsed success value on this single callback instance and is not reset
        // between submissions.
        String success = "";
        @Override
        public void onStart() {
            submitProgress.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(String result) {
            try {
                // A body that is not a JSON object, or has no success key, leaves success
                // unchanged.
                JSONObject object = new JSONObject(result);
                if (object.has("success")) {
                    success = object.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public HashMap<String, String> getHeaders() {
            return null;
        }

        @Override
        public RequestBody getRequestBody() {
            // Form fields are poll_id and submitted_data, for example poll_id 7 and submitted_data
            // [{"question_id":"3","answer_id":"12"}].
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("poll_id", pollId);
            builder.addFormDataPart("submitted_data", submittedData);
            return builder.build();
        }

        @Override
        public void onError(String error) {
            // A failed load brings the submit button back so the user can send again, and shows
            // the error text in a long toast.
            submitProgress.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }

        // The spinner ends hidden. Only a case-insensitive "yes" keeps the submit button hidden,
        // records the poll id and saves the set; any other reply shows the button again.
        @Override
        public void onSuccess() {
            submitProgress.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            if (success.equalsIgnoreCase("yes")) {
                Toast.makeText(activity, activity.getString(R.string.str_submit_successfully), Toast.LENGTH_LONG).show();
                // The stored set is read from the application component, pollId is added and the
                // set is saved back; adding an id already present leaves a Set unchanged.
                Set<String> set = MyApplication.getInstance().getComponent().getPollSubmitted();
                set.add(pollId);
                MyApplication.getInstance().getComponent().savePollSubmitted(set);
                if (adapter != null) {
                    // Rebinds all rows once the id is saved; adapter is null only when the poll
                    // had no questions.
                    adapter.notifyDataSetChanged();
                }
            } else {
                submitButton.setVisibility(View.VISIBLE);
                Toast.makeText(activity, activity.getString(R.string.str_error_unknown), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void setupPage() {
        pageBottomView.setSelected(pageBottomView.competitionButton);
        pageTopView.mainHeader.setVisibility(View.GONE);
        pageTopView.subPageHeader.setVisibility(View.VISIBLE);
        if (poll != null) {
            // A poll whose id CommonUtils.isSaved reports keeps the submit button hidden, so it
            // cannot be sent again from this page.
            if (CommonUtils.isSaved(poll.getId())) {
                submitButton.setVisibility(View.GONE);
            } else {
                submitButton.setVisibility(View.VISIBLE);
            }
            competitionName.setText(poll.getName());
            showOptions(poll.getQuestions());
        } else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    private void showOptions(List<Poll.PollQuestion> questions) {
        progressBar.setVisibility(View.GONE);
        // Answers start empty on each showOptions call, so picks from an earlier list are dropped.
        answers = Maps.newHashMap();
        if (questions != null && questions.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            adapter = new PollAdapter(activity, questions, new PollAdapter.PollOptionListener() {
                @Override
                public void onOptionSelected(PollAdapter.PollOptionHolder holder, int pos, Poll.PollQuestion question, Poll.PollOption optionModel) {
                    Logger.log("answerArray123_optionModel", String.valueOf(optionModel));
                    if (optionModel != null) {
                        // Keyed by question id, so choosing a second option of the same question
                        // replaces the first; a null option is ignored.
                        answers.put(optionModel.getQuestionId(), optionModel.getId());
                    }
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0, 50));
            recyclerView.setAdapter(adapter);
        }
        else {
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            errorView.messageText.setText(activity.getString(R.string.str_no_data_found));
            errorView.retryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        pageBottomView.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pageBottomView.refreshPlayerState();
        pageBottomView.setSelected(pageBottomView.competitionButton);
        // Headers are set again on resume, as in setupPage.
        pageTopView.mainHeader.setVisibility(View.GONE);
        pageTopView.subPageHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the answers map into a JSON array of objects with question_id and answer_id in the
     * map's iteration order; for example {"3":"12","5":"20"} becomes
     * [{"question_id":"3","answer_id":"12"},{"question_id":"5","answer_id":"20"}]. A null map
     * returns "", an empty map returns "[]", and on JSONException the result stays "", so the
     * submit click sends nothing.
     */
    private String buildAnswersJson(HashMap<String, String> answerModels) {
        String answerArray = "";
        if (answerModels != null) {
            try {
                JSONArray array = new JSONArray();
                List<String> questionIds = Lists.newArrayList(answerModels.keySet());
                for (int i = 0; i < questionIds.size(); i++) {
                    String questionId = questionIds.get(i);
                    String answerId = answerModels.get(questionId);
                    JSONObject object = new JSONObject();
                    object.put("question_id", questionId);
                    object.put("answer_id", answerId);
                    array.put(object);
                }
                answerArray = String.valueOf(array);
                Logger.log("answerArray123_", String.valueOf(answerArray));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return answerArray;
    }
}
