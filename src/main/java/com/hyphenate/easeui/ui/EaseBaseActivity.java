package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat screens: a support FragmentActivity, so the screens can host the list
 * fragments through getSupportFragmentManager().
 */
public class EaseBaseActivity extends FragmentActivity {
}
