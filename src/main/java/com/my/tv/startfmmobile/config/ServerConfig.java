/*
 * Holds server settings that are read once from string resources into static constants, plus a
 * fixed source name returned by getSourceName().
 */
package com.my.tv.startfmmobile.config;

import ae.admedia.starfm.R;

import com.my.tv.startfmmobile.MyApplication;

public class ServerConfig {

    /**
     * These initializers run when the class is first loaded, so MyApplication.getAppContext() must
     * already return a context by then; a null context makes class initialization throw.
     */
    public final static String urlKey = MyApplication.getAppContext().getString(R.string.url_key);
    public final static String urlUserId = MyApplication.getAppContext().getString(R.string.url_user_id);

    public final static String urlChannelId = MyApplication.getAppContext().getString(R.string.url_channel_id);
    public final static String urlCategoryId = MyApplication.getAppContext().getString(R.string.url_category_id);
    public final static String urlCategoryIdExpo = MyApplication.getAppContext().getString(R.string.url_category_id_expo);
    public final static String urlVisualChannelId = MyApplication.getAppContext().getString(R.string.url_visual_channel_id);

    public final static String urlAppId = MyApplication.getAppContext().getString(R.string.url_app_id);

    private final static String reportVideoPlay = "https://admin.mangomolo.com/analytics/index.php/nand/fullVideo?key="+urlKey+"&user_id="+urlUserId+"&id=";

    private final static String sourceName = "starfm";

    public static String getSourceName() {
        return sourceName;
    }
}
