package com.my.tv.startfmmobile.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.my.tv.startfmmobile.utils.CommonUtils;

/**
 * Base of the app's screens: applies the stored language before the content is built.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setAppLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
