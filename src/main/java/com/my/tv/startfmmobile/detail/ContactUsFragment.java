/*
 * Shows a contact form, checks it, posts it to the channel's contact endpoint, and shows the
 * server's reply text in a toast. Tapping the category row opens a popup of five category strings,
 * and the chosen one is copied into the category text. The send button runs validateForm and
 * starts a UrlLoadTask with formListener only when the check passes. That callback copies the
 * inputs in onStart, builds the multipart body from those copies, and keeps the reply text for
 * onSuccess. The task handle is stored so onPause can cancel a send that is still running.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.adapter.PopupListAdapter;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.utils.UrlLoadTask;
import com.my.tv.startfmmobile.views.PageBottomView;
import com.my.tv.startfmmobile.views.PageTopView;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity, set in onCreate. It is used for strings, toasts and the popup's inflater, and
     * as the context of each UrlLoadTask.
     */
    private MainActivity activity;

    private EditText nameInput, emailInput, phoneInput, messageInput;
    private TextView sendButton, categoryText;
    private RelativeLayout categoryLayout;
    private ProgressBar progressBar;
    private PageBottomView bottomView;
    private PageTopView topView;

    /**
     * Only one popup is kept; showCategoryPopup dismisses the old one before it builds a new one.
     */
    private PopupWindow categoryPopup;

    /**
     * Kept so a send that is still running can be cancelled in onPause.
     */
    private AsyncTask<Void, Void, Integer> sendTask;

    public ContactUsFragment() {
    }

    public static ContactUsFragment newInstance(String param1, String param2) {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MainActivity.
        activity = (MainActivity) getActivity();
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        // Only a send still in the RUNNING state is cancelled, and nothing restarts it, so after a
        // pause the user has to tap send again.
        if (sendTask != null && sendTask.getStatus() == AsyncTask.Status.RUNNING) {
            sendTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats what initBottomBars did at creation and also refreshes the player state, so the
        // bars are correct after returning to this screen.
        bottomView.refreshPlayerState();
        bottomView.setSelected(bottomView.moreButton);
        topView.initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // bindViews must run first, because initBottomBars uses the topView and bottomView fields
        // that it fills.
        bindViews(view);
        initBottomBars();
        return view;
    }

    private void showCategoryPopup(View v, final List<Object> listItem) {
        if (categoryPopup != null) {
            categoryPopup.dismiss();
        }
        LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_popup, null);
        RecyclerView recycler_popup = popupView.findViewById(R.id.recycler_popup);
        recycler_popup.setLayoutManager(new LinearLayoutManager(activity));
        // The popup takes the anchor's width, so it lines up with the category row, and it is
        // created focusable.
        categoryPopup = new PopupWindow(popupView, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                true);
        recycler_popup.setAdapter(new PopupListAdapter(activity, listItem, new PopupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PopupListAdapter.PopupViewHolder holder, int position) {
                // The cast holds because the only caller passes a list built from getString
                // results.
                String category = (String) listItem.get(position);
                categoryText.setText(category);
                categoryPopup.dismiss();
            }
        }));
        if (categoryPopup != null && v != null) {
            // Shown directly under the anchor row, with no offset.
            categoryPopup.showAsDropDown(v, 0, 0);
        }
    }

    private void bindViews(View v) {
        nameInput = v.findViewById(R.id.et_name);
        emailInput = v.findViewById(R.id.et_mail);
        phoneInput = v.findViewById(R.id.et_mobile_number);
        messageInput = v.findViewById(R.id.et_message);
        sendButton = v.findViewById(R.id.btn_send);
        progressBar = v.findViewById(R.id.progressBar);
        categoryLayout = v.findViewById(R.id.rl_category);
        categoryText = v.findViewById(R.id.text_category);
        topView = v.findViewById(R.id.page_top_view);
        bottomView = v.findViewById(R.id.page_bottom_view);

        // Long-click is turned off on all four inputs, which keeps the text selection menu from
        // opening, and any click listener is cleared.
        nameInput.setLongClickable(false);
        nameInput.setOnClickListener(null);
        emailInput.setLongClickable(false);
        emailInput.setOnClickListener(null);
        phoneInput.setLongClickable(false);
        phoneInput.setOnClickListener(null);
        messageInput.setLongClickable(false);
        messageInput.setOnClickListener(null);

        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on every tap from string resources, so the labels follow the
                // current locale. The chosen label itself is what gets sent as contact_type.
                List<Object> listItems = new ArrayList<>();
                listItems.add(activity.getString(R.string.str_inquiry));
                listItems.add(activity.getString(R.string.str_suggestion));
                listItems.add(activity.getString(R.string.str_complaint));
                listItems.add(activity.getString(R.string.str_thanking));
                listItems.add(activity.getString(R.string.str_e_service));
                showCategoryPopup(v, listItems);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless validateForm passes; on failure it has already put an
                // error on one field.
                if (validateForm()) {
                    String urlUpload = "https://radio.example/" + activity.getString(R.string.channel_alias) +
                            "/contact_send_api?key=YOUR_API_KEY";
                    Logger.log("login1234_url_info", String.valueOf(urlUpload));

                    // The handle is kept in sendTask so onPause can cancel it. formListener
                    // supplies the body and receives the reply.
                    sendTask = new UrlLoadTask(activity, 11111, urlUpload,
                            null, formListener).execute();
                }
            }
        });
    }

    /**
     * One callback object is reused for every send, so its fields keep their values from one send
     * to the next.
     */
    private UrlLoadTask.Callback formListener = new UrlLoadTask.Callback() {

        // onStart fills the five form values and getRequestBody reads them; onResponse sets result
        // and onSuccess shows it.
        String result = "", name = "", email = "", telephone = "", message = "", contactType = "";

        @Override
        public void onStart() {
            // Hiding the send button while the request runs blocks a second tap; onError and
            // onSuccess both bring it back.
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            // The inputs are copied here, so getRequestBody sends what the fields held when the
            // task started, not any later edits.
            name = nameInput.getText().toString();
            email = emailInput.getText().toString();
            telephone = phoneInput.getText().toString();
            message = messageInput.getText().toString();
            contactType = categoryText.getText().toString();

            Logger.log("login1234_name" ,String.valueOf(name));
            Logger.log("login1234_email" ,String.valueOf(email));
            Logger.log("login1234_telephone" ,String.valueOf(telephone));
            Logger.log("login1234_message" ,String.valueOf(message));
            Logger.log("login1234_contact_type" ,String.valueOf(contactType));
        }

        @Override
        public void onResponse(String response) {
            Logger.log("login1234_ssss" ,String.valueOf(response));
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "error" is checked before "success", so a reply that holds both shows the error
                // text. A reply that is not valid JSON shows the unknown-error text.
                if (jsonObject.has("error")) {
                    result = jsonObject.getString("error");
                }else  if (jsonObject.has("success")) {
                    // If neither key is present, result keeps its old value: empty on the first
                    // send, or the previous reply's text on later sends.
                    result = jsonObject.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = activity.getString(R.string.str_error_unknown);
            }
        }

        @Override
        public void onError(String message) {
            progressBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            // Shows the task's message, not result, and leaves the inputs as typed so the form can
            // be sent again.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess() {
            progressBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);

            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
        }

        @Override
        public RequestBody getRequestBody() {
            // Five text parts are sent as multipart/form-data. contact_type is whatever
            // categoryText showed, which is the layout's initial text if no category was picked.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("email", email);
            builder.addFormDataPart("telephone", telephone);
            builder.addFormDataPart("message", message);
            builder.addFormDataPart("contact_type", contactType);
            return builder.build();
        }

        @Override
        public HashMap<String, String> getHeaders() {
            // No extra headers are added to the request.
            return null;
        }
    };

    /**
     * Marks the more button as selected and sets up the top bar; onResume does the same again.
     */
    private void initBottomBars() {
        bottomView.setSelected(bottomView.moreButton);
        topView.initialize();
    }

    private boolean validateForm() {
        if (nameInput.getText().toString().length() <= 0) {
            nameInput.setError(activity.getString(R.string.login_enter_username));
        } else if (emailInput.getText().toString().length() <= 0) {
            emailInput.setError(activity.getString(R.string.login_enter_email));
        } else if (!emailInput.getText().toString().trim().matches("[a-zA-Z0-9._+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")) {
            emailInput.setError(activity.getString(R.string.login_enter_valid_email));
        } else if (phoneInput.getText().toString().length() < 10) {
            phoneInput.setError(activity.getString(R.string.login_enter_valid_number));
        } else if (messageInput.getText().toString().length() <= 0) {
            messageInput.setError(activity.getString(R.string.login_enter_message));
        } else {
            return true;
        }
        return false;
    }
}
