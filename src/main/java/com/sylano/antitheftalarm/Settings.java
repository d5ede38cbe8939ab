package com.sylano.antitheftalarm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The PIN, the countdown and the trigger switches, kept in the default shared preferences that
 * Main, TriggerAlarm and the receivers read.
 */
public class Settings extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
