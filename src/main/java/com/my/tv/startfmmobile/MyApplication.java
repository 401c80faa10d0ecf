package com.my.tv.startfmmobile;

import ae.admedia.starfm.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import c.a.a.g0;
import c.a.a.g_2;

import com.my.tv.startfmmobile.config.Logger;
import com.my.tv.startfmmobile.utils.AppPrefs;

public class MyApplication extends b.o.b_2 {
  /**
   * Set in onCreate. Until then, getInstance returns null and getAppContext throws
   * NullPointerException.
   */
  private static MyApplication instance;
  private AppPrefs component;

  public static Context getAppContext() {
    return instance.getApplicationContext() != null ?
            instance.getApplicationContext() :
            instance;
  }

  public static synchronized MyApplication getInstance() {
    return instance;
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public AppPrefs getComponent() {
    if (component == null) {
      component = new AppPrefs(this);
    }
    return component;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first in onCreate, so anything reached from the rest of this method can use
    // getInstance.
    instance = this;
    String appToken = instance.getString(R.string.adjust_app_token);
    String environment = "production";
    g_2 config = new g_2(this, appToken, environment);
    config.a(g0.VERBOSE);
    config.a(true);
    c.a.a.e_2.a(config);
    registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    Logger.log("Adjust_1111", String.valueOf(c.a.a.e_2.b()));
  }

  /**
   * Every activity's resume and pause are forwarded, so the calls on e_2 arrive in resume/pause
   * pairs as activities enter and leave the foreground.
   */
  private static final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
      c.a.a.e_2.d();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
      c.a.a.e_2.c();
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
