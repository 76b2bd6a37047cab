/*
 * Opens the settings screen, taps the snow speed entry, picks the fifth choice in its dialog and
 * checks the string the default preferences then hold.
 */
package tech.torvotix.catmania.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void aPickedValueLandsWhereTheWallpaperReadsIt() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		int position = screen.findPreference("scene_2_snow_speed").getOrder();
		// Confirms that the preference's order is its row in the list, which the click on that row
		// relies on.
		assertEquals("scene_2_snow_speed", screen.getPreference(position).getKey());

		settings.getListView().performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Position 4 is the fifth choice, whose stored value is expected to be "10".
		dialog.getListView().performItemClick(null, 4, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("10", PreferenceManager.getDefaultSharedPreferences(settings).getString("scene_2_snow_speed", null));
	}
}
