package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: waiting for the app's threads and dialogs, a SIM, an installed package, the SDKs' 3 s guards. */
public final class Wait {
	private Wait() {
	}

	/** Runs the main looper until the condition holds, failing after 20 s. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for the latest dialog to show with this view in it. */
	public static Dialog dialogWith(int id) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Gives the device a SIM with this IMSI ("" for none). */
	public static void sim(String imsi) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Clears the static time of the last request, which makes the SDK ignore a second one within 3 s. */
	public static void resetRequestTime(Class<?> sdkClass) throws Exception {
		java.lang.reflect.Field field = sdkClass.getDeclaredField("curtime");
		field.setAccessible(true);
		field.setLong(null, 0);
	}
}
