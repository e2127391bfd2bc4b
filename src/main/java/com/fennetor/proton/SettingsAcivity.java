/*
 * Shows SettingsFragment as the whole content of the screen.
 */
package com.fennetor.proton;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the preferences of SettingsFragment.
 */
public class SettingsAcivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation, the fragment manager restores the fragment it already holds. Adding
        // another here would stack a second copy.
        if (savedInstanceState == null)
        {
            // This is the platform fragment manager, so SettingsFragment has to be a platform
            // fragment.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
