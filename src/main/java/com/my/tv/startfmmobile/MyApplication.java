/*
 * Sets up the app process. onCreate stores the singleton, configures the Adjust SDK and registers
 * callbacks that pass activity resume and pause to it. getComponent lazily supplies one shared
 * AppPrefs.
 */
package com.my.tv.startfmmobile;

import ae.admedia.starfm.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;

import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.utils.AppPrefs;

public class MyApplication extends MultiDexApplication {
  /**
   * Set in onCreate; both static accessors rely on onCreate having run first.
   */
  private static MyApplication instance;
  private AppPrefs component;

  public static Context getAppContext() {
    // Prefers the application context, and falls back to the instance itself when that is null.
    return instance.getApplicationContext() != null ?
            instance.getApplicationContext() :
            instance;
  }

  public static synchronized MyApplication getInstance() {
    return instance;
  }

  public AppPrefs getComponent() {
    // Built on the first call and reused afterwards, so all callers share the same AppPrefs.
    if (component == null) {
      component = new AppPrefs(this);
    }
    return component;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    String appToken = instance.getString(R.string.adjust_app_token);
    // Adjust is always started in the production environment, with verbose logging and sending in
    // the background enabled.
    String environment = "production";
    AdjustConfig config = new AdjustConfig(this, appToken, environment);
    config.setLogLevel(LogLevel.VERBOSE);
    config.setSendInBackground(true);
    Adjust.onCreate(config);
    // Registered after Adjust.onCreate, so the forwarded resume and pause calls reach a configured
    // SDK.
    registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    Logger.log("Adjust_1111", String.valueOf(Adjust.isEnabled()));
  }

  /**
   * Every activity's resume and pause are forwarded, so the calls on Adjust arrive in resume/pause
   * pairs as activities enter and leave the foreground.
   */
  private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Adjust.onResume();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
      Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
  }
}
