/*
 * Loads the channel's polls and lists their names. loadPolls starts a UrlLoadTask with
 * pollsCallback. onResponse turns the reply into Poll objects with their questions and options,
 * and onSuccess hands the list to showPolls, which fills the RecyclerView or shows the no-data
 * message. A failed load shows the error text with a retry button that calls loadPolls again. Each
 * name's list position matches its index in polls, and that is how a tap finds its Poll.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.PopupListAdapter;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.model.Poll;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.ErrorView;
import com.my.tv.startfmmobile.views.PageBottomView;

import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel's polls, listed by name; a tap opens the poll (req_frag 9) with the poll itself in
 * the "parcebleModel" extra.
 */
public class PollListFragment extends Fragment {

    private MainActivity activity;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ErrorView errorView;
    private LinearLayout contentLayout;
    private PageBottomView pageBottomView;

    public static PollListFragment newInstance(String param1, String param2) {
        PollListFragment fragment = new PollListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once here; any host other than MainActivity throws ClassCastException.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_main);
        progressBar = view.findViewById(R.id.progressBar);
        errorView = view.findViewById(R.id.error_view);
        contentLayout = view.findViewById(R.id.ll_parent);
        pageBottomView = view.findViewById(R.id.page_bottom_view);

        // Set again in onResume, after onPause has released the bottom bar.
        pageBottomView.setSelected(pageBottomView.competitionButton);
        loadPolls();
        return view;
    }

    private void loadPolls() {
        String url = "https://admin.analytics-platform.example/analytics/index.php/endpoint/poll/polls?key="
                + ServerConfig.urlKey + "&user_id=" + ServerConfig.urlUserId
                + "&channel_id=" + ServerConfig.urlChannelId;
        Logger.log("home123_url_polls", url);
        // Each call starts a new task; the retry button calls this method again.
        new UrlLoadTask(activity, 11011, url, progressBar, pollsCallback).execute();
    }

    private UrlLoadTask.Callback pollsCallback = new UrlLoadTask.Callback() {
        List<Poll> polls;

        @Override
        public void onStart() {
            errorView.setVisibility(View.GONE);
        }

        /**
         * Reads {"data":[{"id","name","questions":[{"id","title","options":[{"id","title"}]}]}]}.
         */
        @Override
        public void onResponse(String json) {
            // A fresh list for each reply, so a retry never appends to an earlier result.
            polls = new ArrayList<>();
            try {
                // A reply without "data" throws here and leaves polls empty, which showPolls
                // reports as no data found. A failure partway keeps the polls already added: with
                // two polls where the second's question is not an object, only the first is
                // listed.
                JSONArray data = new JSONObject(json).getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject poll = data.getJSONObject(i);
                    List<Poll.PollQuestion> questions = new ArrayList<>();
                    JSONArray questionArray = poll.optJSONArray("questions");
                    // A missing "questions" array gives null and ends the loop at once, so the
                    // poll gets an empty question list; the same holds for "options" below.
                    for (int q = 0; questionArray != null && q < questionArray.length(); q++) {
                        JSONObject question = questionArray.getJSONObject(q);
                        String questionId = question.optString("id");
                        List<Poll.PollOption> options = new ArrayList<>();
                        JSONArray optionArray = question.optJSONArray("options");
                        for (int o = 0; optionArray != null && o < optionArray.length(); o++) {
                            JSONObject option = optionArray.getJSONObject(o);
                            // Each option records the id of its question; missing ids or titles
                            // come out of optString as empty strings.
                            options.add(new Poll.PollOption(option.optString("id"), questionId, option.optString("title")));
                        }
                        questions.add(new Poll.PollQuestion(questionId, question.optString("title"), options));
                    }
                    polls.add(new Poll(poll.optString("id"), poll.optString("name"), questions));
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
        public void onError(String error) {
            errorView.setVisibility(View.VISIBLE);
            errorView.messageText.setText(error);
            errorView.retryButton.setVisibility(View.VISIBLE);
            // Bound again on every error; the listener only starts a new load, and the error view
            // stays visible until that load's onStart hides it.
            errorView.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPolls();
                }
            });
        }

        @Override
        public void onSuccess() {
            showPolls(polls);
        }

        @Override
        public RequestBody getRequestBody() {
            return null;
        }
    };

    private void showPolls(final List<Poll> polls) {
        // Null and empty lists both fall to the no-data branch, which shows the message with no
        // retry button.
        if (polls != null && polls.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            // Typed as Object to suit PopupListAdapter; names are added in the same order as
            // polls.
            List<Object> names = new ArrayList<>();
            for (Poll poll : polls) {
                names.add(poll.getName());
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(new PopupListAdapter(activity, names, new PopupListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(PopupListAdapter.PopupViewHolder holder, int position) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("req_frag", 9);
                    // The adapter position indexes this captured list directly. A later reload
                    // replaces the callback's list, but that does not change which poll a tap on
                    // this adapter opens.
                    intent.putExtra("parcebleModel", polls.get(position));
                    activity.startActivity(intent);
                }
            }));
        } else {
            errorView.setVisibility(View.VISIBLE);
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
    }
}
