package it.galsatia.redbitsdk;

import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.os.Looper;

import com.easyndk.classes.AndroidNDKHelper;

/**
 * The README's start, kept out of the default test run: Robolectric launches AppActivity, then
 * this plays the native game, sending each line of the file named by -Dcalls ("methodName
 * {json params}") through AndroidNDKHelper, and prints what the proxy sends back and logs.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

	@Test
	public void play() throws Exception {

		ShadowLog.stream = System.out;
		Robolectric.buildActivity(AppActivity.class).setup();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] call = line.trim().split(" ", 2);
			if (!call[0].isEmpty()) {
				System.out.println("> " + line);
				AndroidNDKHelper.ReceiveNativeCall(call[0], call.length > 1 ? call[1] : "{}");
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}
}
