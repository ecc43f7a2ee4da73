/*
 * Checks that once the application's onCreate has run, an uncaught exception writes one crash log
 * under SDCardUtils.getCrashDir and is then passed on to the handler that was the default before.
 * The test installs a recording default handler, crashes a thread, and reads the log, restoring
 * the earlier default handler afterwards.
 */
package com.renronix.android.crashmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordelia.shqzyfw.android.WGGLApplication;
import com.renronix.android.utils.SDCardUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrashManagerTest {
	/**
	 * Captured when the test instance is made, before onCreate replaces the default handler, so
	 * that restore can undo both replacements.
	 */
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void crashWritesItsLogThenGoesToTheUsualHandler() throws Exception {
		List<Throwable> usual = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> usual.add(e));
		WGGLApplication app = (WGGLApplication) RuntimeEnvironment.getApplication();
		app.onCreate(); // the application registers the crash handler over the usual one
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// The uncaught-exception handler runs on the dying thread before it ends, so after join
		// both the log and the recorded throwable exist.
		crashing.join();

		assertEquals("boom", usual.get(0).getMessage());
		File[] logs = SDCardUtils.getCrashDir(app).listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		// The log's first lines are the package name and then the version code, 1.
		assertTrue(log.startsWith("Package: com.lordelia.shqzyfw.android\nVersion: 1\n"));
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
	}
}
