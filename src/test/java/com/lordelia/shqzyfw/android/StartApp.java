/*
 * A single test that boots the app against the local BackendServer on port 9191 and records its
 * first screen. It stores the server's address in the shared preferences before any activity
 * starts, finds the launcher activity through the package manager and runs it through its
 * lifecycle. It then prints every visible text recursively and renders the window into a PNG. The
 * server is stopped in the finally block whether or not any step fails.
 */
package com.lordelia.shqzyfw.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.BackendServer;

/**
 * Starts the app as the README says: the back-end replacement on 127.0.0.1:9191, then the
 * manifest's launcher activity with its application class; prints the texts the first screen
 * shows and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer(9191);
		server.start();
		try {
			RuntimeEnvironment.getApplication().getSharedPreferences(Contract.SHARE_FILE_NAME, 0).edit()
					.putString(Contract.IP_PORT, "http://127.0.0.1").commit();
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// Takes the first MAIN/LAUNCHER match in this package; with none, get(0) throws.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			// setup takes the activity through create, start and resume and makes it visible.
			Activity activity = Robolectric.buildActivity(cls, main).setup().get();
			// Runs work posted to the main thread during start-up, so the texts printed below are
			// what the screen ends up showing.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			View decor = activity.getWindow().getDecorView();
			print(decor);
			// The window is measured and laid out at a fixed 480x800 so the picture has a known
			// size.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			// Drawing real pixels relies on the native graphics mode set on the class.
			decor.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, which is what the screen shows.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
