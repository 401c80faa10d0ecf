/*
 * Wraps one private SharedPreferences file. It saves and restores the signed-in User field by
 * field, stores the set of submitted poll ids, and reads the language setting with AR as its
 * default. One editor is created in the constructor and reused, and each save ends in commit,
 * which writes synchronously.
 */
package com.my.tv.startfmmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.my.tv.startfmmobile.model.User;

import java.util.HashSet;
import java.util.Set;

public class AppPrefs {

    int mode = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("ae.admedia.starfm_default", mode);
        editor = prefs.edit();
    }
    public String getLanguage() {
        return prefs.getString("key_show_language_selection", "AR");
    }

    /**
     * Each field goes under its own key. getUser treats key_id as the sign of a saved user, so a
     * user saved with a null id reads back as null.
     */
    public void saveUser(User user) {
        editor.putString("key_id", user.getId());
        editor.putString("key_app_type", user.getAppType());
        editor.putString("key_private_access", user.getPrivateAccess());
        editor.putString("is_login_shown", user.getIsLoginShown());
        editor.putString("show_instruction_dialog", user.getShowInstructionDialog());
        editor.putString("key_username", user.getUsername());
        editor.putString("key_name", user.getName());
        editor.putString("key_email", user.getEmail());
        editor.putString("key_token", user.getToken());
        editor.commit();
    }

    /**
     * Stores the set as given; read it back through getPollSubmitted.
     */
    public void savePollSubmitted(Set<String> pollIds) {
        editor.putStringSet("key_poll_submitted", pollIds);
        editor.commit();
    }

    /**
     * Returns an empty set when nothing has been saved yet. The set is a copy, so callers may add
     * to it and save it back.
     */
    public Set<String> getPollSubmitted() {
        Set<String> res = new HashSet<>(prefs.getStringSet("key_poll_submitted", new HashSet<>()));
        return res;
    }

    public User getUser() {
        // Returns null when no id is stored; otherwise every field is read back with a null
        // default.
        if (prefs.getString("key_id", null) != null) {
            User user = new User();
            user.setId(prefs.getString("key_id", null));
            user.setAppType(prefs.getString("key_app_type", null));
            user.setPrivateAccess(prefs.getString("key_private_access", null));
            user.setIsLoginShown(prefs.getString("is_login_shown", null));
            user.setShowInstructionDialog(prefs.getString("show_instruction_dialog", null));
            user.setUsername(prefs.getString("key_username", null));
            user.setName(prefs.getString("key_name", null));
            user.setEmail(prefs.getString("key_email", null));
            user.setToken(prefs.getString("key_token", null));
            return user;
        } else return null;
    }
}
