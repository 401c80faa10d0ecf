/*
 * Shows the stored user's name and email, and opens the favourites screen on a tap. The user is
 * read once from the application component while the view is built, so later changes show only
 * when the view is built again.
 */
package com.my.tv.startfmmobile.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MainActivity;
import com.my.tv.startfmmobile.MyApplication;
import com.my.tv.startfmmobile.model.User;
import com.my.tv.startfmmobile.views.MenuItemView;
import com.my.tv.startfmmobile.views.PageBottomView;

/**
 * The signed-in user's page: name, email and the way into the favourites (req_frag 21).
 * MainActivity opens it only while a user is stored.
 */
public class ProfileFragment extends Fragment {

    private MainActivity activity;
    private PageBottomView pageBottomView;

    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast once; the favourites click uses it as the context and to start the activity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        TextView nameText = view.findViewById(R.id.text_name);
        TextView emailText = view.findViewById(R.id.text_email);
        MenuItemView favouriteMenu = view.findViewById(R.id.menu_favourite);
        pageBottomView = view.findViewById(R.id.page_bottom_view);

        // Used without a check, so a user must be stored before this view is created.
        User user = MyApplication.getInstance().getComponent().getUser();
        nameText.setText(user.getName());
        emailText.setText(user.getEmail());
        favouriteMenu.setTextAndSize(activity.getString(R.string.str_my_favourite));
        favouriteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("req_frag", 21);
                // This screen is not finished, so pressing back on the favourites returns to it.
                activity.startActivity(intent);
            }
        });
        // Marks the profile button; onPause releases the bottom bar and onResume refreshes its
        // player state.
        pageBottomView.setSelected(pageBottomView.profileButton);
        return view;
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
    }
}
