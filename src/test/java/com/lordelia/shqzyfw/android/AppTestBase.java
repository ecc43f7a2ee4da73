package com.lordelia.shqzyfw.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordelia.shqzyfw.android.ui.LoginActivity;
import com.lordelia.shqzyfw.android.ui.MainActivity;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import stubserver.BackendServer;

/** Starts the back-end replacement on 127.0.0.1:9191 and points the app at it, as the change-server dialog does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;
	protected SharedPreferences prefs;
	private HttpServer other;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer(9191).start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Contract.SHARE_FILE_NAME, 0);
		prefs.edit().putString(Contract.IP_PORT, "http://127.0.0.1").commit();
	}

	@After
	public void stopServer() {
		server.stop();
		if (other != null) {
			other.stop(0);
		}
		Crouton.cancelAllCroutons();
	}

	/** Puts in the back-end replacement's place a server that answers each request with this status and the body for its path. */
	protected void answerAll(int status, UnaryOperator<String> bodyFor) throws IOException {
		server.stop();
		if (other != null) {
			other.stop(0);
		}
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 9191), 0);
		other.createContext("/", ex -> {
			byte[] data = bodyFor.apply(ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		other.start();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** True when a visible TextView under the activity's window shows the text. */
	public static boolean shows(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text) != null;
	}

	public static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types the name and phone into the login screen and taps 登录. */
	public static LoginActivity submitLogin(String name, String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_name_edit)).setText(name);
		((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	/** Logs in through the login screen as a user of one department and returns the main screen's intent. */
	public static Intent login(String name, String phone) {
		LoginActivity login = submitLogin(name, phone);
		waitFor(login::isFinishing);
		return new Intent(login, MainActivity.class);
	}
}
