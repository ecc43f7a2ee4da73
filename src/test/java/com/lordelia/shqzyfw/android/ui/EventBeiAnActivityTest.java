package com.lordelia.shqzyfw.android.ui;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.renronix.android.attachment.FileInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class EventBeiAnActivityTest extends AppTestBase {

	/** A text file on the device, as the attachment chooser hands it on. */
	static FileInfo txt(String name, String text) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return new FileInfo(f.getPath(), name, "text/plain");
	}
}
