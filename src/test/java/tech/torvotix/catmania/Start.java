/*
 * Opens the launcher activity and prints its visible views that have an id or text. It then takes
 * the wallpaper engine through creation, a 1080x1920 surface, showing, a drag, a page scroll,
 * hiding and destruction, running the main looper between steps so that posted frames happen and
 * their log lines print.
 */
package tech.torvotix.catmania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tech.torvotix.catmania.app.Opener;
import tech.torvotix.catmania.wallpaper.Service;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher screen, then the
 * live wallpaper as the picker binds it. Run it with the README's start command; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		// Sets only the master switch: log lines that also test other Debug flags print only when
		// those flags are on too.
		Debug.DEBUG = true;

		Opener opener = Robolectric.buildActivity(Opener.class).setup().get();
		System.out.println("== Opener screen: " + opener.getTitle());
		print(opener.getWindow().getDecorView(), "  ");

		System.out.println("== Wallpaper");
		WallpaperService.Engine engine = Robolectric.buildService(Service.class).create().get().onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, 0, 1080, 1920);
		engine.onVisibilityChanged(true);
		// Runs the tasks the engine posted to the main looper within the next 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
		// A move 20 ms after the down, 200 px to the left.
		engine.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 900, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The fourth of five pages with a step of 0.25; -810 is 0.75 of the 1080 px width.
		engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -810, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	private static void print(View view, String indent) {
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getVisibility() == View.VISIBLE && (view.getId() != View.NO_ID || !text.isEmpty())) {
			String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children get the same indent, so the tree prints as a flat list.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
