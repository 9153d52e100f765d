/*
 * Start of the app on its host here: Robolectric plays the phone. Does the host's part and no more:
 * starts the stand-in servers, gives the device a phone's state (free memory, location on), launches
 * MainActivity as the launcher does, runs it to resumed, prints the texts on screen and writes a
 * screenshot of the window to target/start-screen.png. It accepts nothing on the user's behalf.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvorio.jagdaufsicht.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs under JUnit from main, whose exit status is 0 only when the test passes. The device state
 * is fixed, not measured: 1 GiB of 2 GiB memory is free, and location and GPS are on, unlike a
 * real phone, where these follow the hardware and the user's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	static final String OUT = System.getProperty("standin.out", "target");

	public static void main(String[] args) throws Exception {
		Result r = JUnitCore.runClasses(StartApp.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Gives the Robolectric device what a phone has: free memory and location on. */
	public static void phoneState() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mi.availMem = 1024L * 1024 * 1024;
		mi.totalMem = 2048L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		new File(android.os.Environment.getExternalStorageDirectory(), "download").mkdirs();
	}

	@Test
	public void start() throws Exception {
		StandInServer.start(new File(OUT, "standin-files"), "1.0");
		try {
			phoneState();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.solvorio.jagdaufsicht", MainActivity.class.getName());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			shadowOf(Looper.getMainLooper()).idle();
			View decor = activity.getWindow().getDecorView();
			System.out.println("== Bildschirm");
			printTexts(decor);
			Dialog dialog = ShadowDialog.getLatestDialog();
			View top = null;
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== Dialog");
				top = dialog.getWindow().getDecorView();
				printTexts(top);
			}
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			if (top != null) {
				canvas.drawColor(Color.argb(120, 0, 0, 0));
				canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
				top.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream(new File(OUT, "start-screen.png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Bildschirmfoto: " + new File(OUT, "start-screen.png"));
		} finally {
			StandInServer.stop();
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
