/*
 * Hosts the app's screens as fragments inside fragment_container. onCreate marks the window secure
 * and inflates the layout, then reads the launch intent to pick a screen by integer code, and
 * finally subscribes to push topics. showFragment turns a code into a fragment, records labelled
 * screen views in Firebase Analytics and swaps the fragment in. currentFragment keeps the last one
 * chosen, so onBackPressed can consult it and the notification flag to decide what Back does.
 * activityContext is assigned in onCreate before readIntentExtras and subscribeToNotifications
 * run, and both read it, so that order must be kept.
 */
package com.my.tv.startfmmobile;

import ae.admedia.starfm.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.my.tv.startfmmobile.base.BaseActivity;
import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.config.ServerConfig;
import com.my.tv.startfmmobile.detail.CatchupFragment;
import com.my.tv.startfmmobile.detail.ContactUsFragment;
import com.my.tv.startfmmobile.detail.CustomTextFragment;
import com.my.tv.startfmmobile.detail.EventFragment;
import com.my.tv.startfmmobile.detail.ExclusiveFragment;
import com.my.tv.startfmmobile.detail.FavouriteFragment;
import com.my.tv.startfmmobile.detail.ForgetPasswordFragment;
import com.my.tv.startfmmobile.detail.FrequencyFragment;
import com.my.tv.startfmmobile.detail.GenreFragment;
import com.my.tv.startfmmobile.detail.LiveFragment;
import com.my.tv.startfmmobile.detail.MoreFragment;
import com.my.tv.startfmmobile.detail.PollFragment;
import com.my.tv.startfmmobile.detail.PollListFragment;
import com.my.tv.startfmmobile.detail.ProfileFragment;
import com.my.tv.startfmmobile.detail.ScheduleFragment;
import com.my.tv.startfmmobile.detail.SearchFragment;
import com.my.tv.startfmmobile.detail.ShowDetailFragment;
import com.my.tv.startfmmobile.detail.UserLoginFragment;
import com.my.tv.startfmmobile.detail.UserRegisterFragment;
import com.my.tv.startfmmobile.detail.ResetPasswordFragment;
import com.my.tv.startfmmobile.detail.UserVerificationFragment;

public class MainActivity extends BaseActivity {
    /**
     * Holds the fragment last built by showFragment, or the one found in the container after
     * recreation. onBackPressed tests its type, so it must track what is on screen.
     */
    public Fragment currentFragment;
    /**
     * Null until onCreate assigns it; showFragment's analytics calls and the topic names in
     * subscribeToNotifications dereference it.
     */
    private MainActivity activityContext;
    /**
     * Screen code from the req_frag extra, 3 when absent, which showFragment maps to LiveFragment.
     */
    public int requestedFragment;
    /**
     * Read from notification_type, with -1 when the extra is missing.
     */
    public int notificationType = -1;
    /**
     * True only when the launch intent carried from_notification; it makes Back from
     * ShowDetailFragment restart at code 3.
     */
    public boolean fromNotification;

    /**
     * Each extra has a fallback, so a launch with no extras shows LiveFragment through
     * showFragment(3, "", null, -1, null). The values are passed straight on, and only
     * requestedFragment, notificationType and fromNotification are kept in fields.
     */
    private void readIntentExtras() {
        notificationType = getIntent().getIntExtra("notification_type", -1);
        fromNotification = getIntent().getBooleanExtra("from_notification", false);

        requestedFragment = getIntent().getIntExtra("req_frag", 3);
        String mediaId = getIntent().getStringExtra("media_id");
        Parcelable parcelableExtra = getIntent().getParcelableExtra("parcebleModel");
        int dataType = getIntent().getIntExtra("data_type", -1);
        String isRadio = getIntent().getStringExtra("is_radio");
        // A missing media_id becomes an empty string, so the fragment factories never get null for
        // it. isRadio gets no such fallback and may stay null.
        if (mediaId == null) {
            mediaId = "";
        }
        // A screen restored when the activity is recreated is kept, so only a fresh start places
        // one.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment == null)
            showFragment(requestedFragment, mediaId, isRadio, dataType, parcelableExtra);
        // Logged even when a restored fragment was kept, so this value may not match what is
        // shown.
        Logger.log("view1234_req_frag", String.valueOf(requestedFragment));
        Logger.log("view1234_parcebleModel", String.valueOf(parcelableExtra));
    }

    /**
     * Two topic names are built: the fixed prefix plus notification_app_id, and that name plus "_"
     * and ANDROID_ID. For example, app id "7" and ANDROID_ID "ab12" end in "7_ab12".
     * FirebaseMessaging.getInstance().subscribeToTopic(...) is called twice with each name, and
     * every attached listener only logs.
     */
    private void subscribeToNotifications() {
        // The instance token is fetched only to log it. A failed task or a null result logs
        // nothing and does not hold back the topic subscriptions below.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() != null) {
                        Logger.log("MyFirebaseMsgService_token1234_", String.valueOf(task.getResult().getToken()));
                    }
                }
            }
        });
        FirebaseMessaging.getInstance().subscribeToTopic("mangomolo_164_" + activityContext.getString(R.string.notification_app_id))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.log("MyFirebaseMsgService_isSuccessful_mangomolo_164_" + activityContext.getString(R.string.notification_app_id), String.valueOf(task.isSuccessful()));
                    }
                });
        // ANDROID_ID is read at call time and appended after an underscore, giving the per-device
        // topic name.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String sub_id = "mangomolo_164_" + activityContext.getString(R.string.notification_app_id) + "_" + android_id;
        Logger.log("MyFirebaseMsgService_subscription_id", String.valueOf(sub_id));
        FirebaseMessaging.getInstance().subscribeToTopic(sub_id).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.log("MyFirebaseMsgService_onComplete", "onComplete");
                Logger.log("MyFirebaseMsgService_isSuccessful", String.valueOf(task.isSuccessful()));
            }
        });
        // This is a separate subscribeToTopic call, so the failure listener watches a second task
        // for the same topic, not the task above.
        FirebaseMessaging.getInstance().subscribeToTopic(sub_id).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.log("MyFirebaseMsgService_onComplete", "OnFailureListener");
                Logger.log("MyFirebaseMsgService_OnFailureListener_eee", String.valueOf(e));
            }
        });
        FirebaseMessaging.getInstance().subscribeToTopic("mangomolo_164_" + activityContext.getString(R.string.notification_app_id))
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.log("MyFirebaseMsgService_isSuccessful_mangomolo_164_" + activityContext.getString(R.string.notification_app_id), String.valueOf(task.isSuccessful()));
                    }
                });
    }

    /**
     * reqId picks the fragment, and an id with no case leaves currentFragment as it was, so on the
     * first call nothing is placed. mediaId and isRadio are forwarded unchanged.
     * dataType and parcelable only reach cases 10 and 9.
     */
    public void showFragment(int reqId, String mediaId, String isRadio, int dataType, Parcelable parcelable) {
        // Stays empty for codes without a label, such as 9, 10 or 13. In that case analytics is
        // skipped but the fragment is still placed.
        String SCREEN_NAME = "";
        switch (reqId) {
            case 3:
                SCREEN_NAME = "Home Page";
                currentFragment = LiveFragment.newInstance(mediaId, isRadio);
                break;
            case 2:
                SCREEN_NAME = "Events page";
                currentFragment = EventFragment.newInstance(mediaId, isRadio);
                break;
            case 1:
                SCREEN_NAME = "Polls Page";
                currentFragment = PollListFragment.newInstance(mediaId, isRadio);
                break;
            // The only case that forwards the parcelable from the intent.
            case 9:
                currentFragment = PollFragment.newInstance(mediaId, isRadio, parcelable);
                break;
            case 4:
                currentFragment = GenreFragment.newInstance(mediaId, isRadio);
                break;
            // Passes dataType in place of isRadio; no other case uses dataType.
            case 10:
                currentFragment = ShowDetailFragment.newInstance(mediaId, dataType);
                break;
            case 5:
                SCREEN_NAME = "Catchup Page";
                currentFragment = CatchupFragment.newInstance(mediaId, isRadio);
                break;
            case 8:
                SCREEN_NAME = "Frequency Page";
                currentFragment = FrequencyFragment.newInstance(mediaId, isRadio);
                break;
            case 6:
                currentFragment = SearchFragment.newInstance(mediaId, isRadio);
                SCREEN_NAME = "Search Page";
                break;
            case 7:
                currentFragment = ScheduleFragment.newInstance(mediaId, isRadio);
                SCREEN_NAME = "Schedule";
                break;
            case 14:
                currentFragment = MoreFragment.newInstance(mediaId, isRadio);
                break;
            case 21:
                currentFragment = FavouriteFragment.newInstance(mediaId, isRadio);
                break;
            case 29:
                currentFragment = UserLoginFragment.newInstance(mediaId, isRadio);
                break;
            case 24:
                currentFragment = UserRegisterFragment.newInstance(mediaId, isRadio);
                break;
            // Codes 22 and 25 both build ForgetPasswordFragment, and codes 20 and 24 both build
            // UserRegisterFragment, so either code of a pair gives the same screen.
            case 25:
                currentFragment = ForgetPasswordFragment.newInstance(mediaId, isRadio);
                break;
            case 22:
                currentFragment = ForgetPasswordFragment.newInstance(mediaId, isRadio);
                break;
            case 23:
                currentFragment = ResetPasswordFragment.newInstance(mediaId, isRadio);
                break;
            case 26:
                currentFragment = UserVerificationFragment.newInstance(mediaId, isRadio);
                break;
            case 20:
                currentFragment = UserRegisterFragment.newInstance(mediaId, isRadio);
                break;
            case 27:
                currentFragment = CustomTextFragment.newInstance(mediaId, isRadio);
                break;
            case 28:
                currentFragment = ContactUsFragment.newInstance(mediaId, isRadio);
                break;
            // Chooses by login state: a user held in AppPrefs gives ProfileFragment, and no user
            // gives UserLoginFragment, as codes 19 and 29 always do.
            case 13:
                if (MyApplication.getInstance().getComponent().getUser() != null) {
                    currentFragment = ProfileFragment.newInstance(mediaId, isRadio);
                } else {
                    currentFragment = UserLoginFragment.newInstance(mediaId, isRadio);
                }
                break;
            case 19:
                currentFragment = UserLoginFragment.newInstance(mediaId, isRadio);
                break;
            // Codes 30 and 31 fall through to the same fragment and reuse the Polls Page label.
            case 30:
            case 31:
                SCREEN_NAME = "Polls Page";
                currentFragment = ExclusiveFragment.newInstance(mediaId, isRadio);
                break;
        }
        if (currentFragment != null) {
            if (!TextUtils.isEmpty(SCREEN_NAME)) {
                // The label gains a dash and the source name. For example, code 5 with source name
                // S is logged as "Catchup Page-S", both as the current screen and as a view_item
                // event.
                SCREEN_NAME = SCREEN_NAME + "-" + ServerConfig.getSourceName();
                Logger.log("screen1234_screen_name", String.valueOf(SCREEN_NAME));
                FirebaseAnalytics.getInstance(activityContext).setCurrentScreen(activityContext, SCREEN_NAME, null);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, SCREEN_NAME);
                FirebaseAnalytics.getInstance(activityContext).logEvent("view_item", bundle);
            }
            // replace removes whatever fragment sits in fragment_container and adds this one,
            // tagged with its class name.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, currentFragment, currentFragment.getClass().getName());
            // commit only schedules the transaction, so the fragment is attached later on the main
            // thread, after this method returns.
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("errorooo123_","onCreate");
        // FLAG_SECURE makes the system treat the window as secure, keeping its content out of
        // screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        // The layout must be set before readIntentExtras, so that fragment_container exists when
        // the scheduled transaction runs.
        setContentView(R.layout.activity_main);
        activityContext = this;
        // The returned instance is discarded; the call only makes sure the analytics object exists
        // before the first screen is logged.
        FirebaseAnalytics.getInstance(activityContext);
        readIntentExtras();
        subscribeToNotifications();
    }

    @Override
    public void onBackPressed() {
        // A LiveFragment gets the first say. When handleBackPress returns true, Back is consumed
        // and nothing else runs.
        if (currentFragment instanceof LiveFragment && (((LiveFragment) currentFragment).handleBackPress())) {
            return;
        }
        // Back from a detail screen opened from a notification starts a new MainActivity at code 3
        // and finishes this one. The new intent has no from_notification extra, so that instance
        // falls back to false.
        if (currentFragment instanceof ShowDetailFragment && fromNotification) {
            Intent intent = new Intent(activityContext, MainActivity.class);
            intent.putExtra("req_frag", 3);
            activityContext.startActivity(intent);
            finish();
            return;
        }
        // Every other case uses the default Back handling.
        super.onBackPressed();

    }
}
