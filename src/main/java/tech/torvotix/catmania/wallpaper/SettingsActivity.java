package tech.torvotix.catmania.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import tech.torvotix.catmania.R;

/**
 * The wallpaper's settings, kept in the default shared preferences that Service reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
