package com.solvorio.jagdaufsicht;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	static final File NAS = new File(TestSupport.SERVER_FOLDER, "agjagdaufsicht");

	@Before
	public void servers() throws Exception { TestSupport.startServers("1.0"); }

	/**
	 * Emptying the folder after each test keeps one test's uploaded files from looking like newer
	 * data to the next.
	 */
	@After
	public void clean() { for (File f : NAS.listFiles()) f.delete(); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	private static String ja(MainActivity a) { return ((TextView) a.findViewById(R.id.JANameVorname)).getText().toString(); }

	private static void resume(ActivityController<MainActivity> c, String toast) {
		// Pausing and resuming runs the update check again. The helper then waits up to about 15 s
		// for the expected toast.
		c.pause().resume();
		assertTrue(toast, TestSupport.idleUntil(() -> ShadowToast.showedToast(toast)));
	}

	/** Newer files on the file server are downloaded on resume and the new data is shown. */
	@Test
	public void resumeDownloadsNewerData() throws Exception {
		ActivityController<MainActivity> c = TestSupport.launchAccepted();
		MainActivity a = c.get();
		TestSupport.fix(47.45, 8.10);
		assertTrue(TestSupport.idleUntil(() -> ja(a).equals("Baumann Peter")));
		String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/ag_revierdaten.xml")), ISO_8859_1);
		// Using ISO-8859-1 both ways keeps every byte except the replaced name identical to the
		// bundled asset.
		Files.write(new File(NAS, "ag_revierdaten.xml").toPath(), xml.replace("Baumann Peter", "Neumann Paul").getBytes(ISO_8859_1));
		Files.copy(Paths.get("src/main/assets/ag_reviergrenzen.gpx"), new File(NAS, "ag_reviergrenzen.gpx").toPath());
		resume(c, a.getString(R.string.download_revier));
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast(a.getString(R.string.download_border)) && ja(a).equals("Neumann Paul")));
		// ohne Download-Ordner meldet das Herunterladen den Fehler, nicht den Erfolg
		File download = new File(Environment.getExternalStorageDirectory(), "download");
		// The folder must already exist at this point, since listFiles would otherwise give null.
		for (File f : download.listFiles()) f.delete();
		assertTrue(download.delete());
		ShadowToast.reset();
		resume(c, "No such file or directory");
		TestSupport.settle(1000);
		// Toasts were reset before this resume, so any success toast here would have come from the
		// failed download.
		assertFalse(ShadowToast.showedToast(a.getString(R.string.download_revier)) || ShadowToast.showedToast(a.getString(R.string.download_border)));
	}

	/** Update errors by kind: missing file, server down, server failing (5xx), refused login (401), no JSON. */
	@Test
	public void serverErrorsShownByKind() throws Exception {
		ActivityController<MainActivity> c = TestSupport.launchAccepted();
		// The file server folder is empty at first, so the first check reports a missing "data"
		// value.
		assertTrue(TestSupport.idleUntil(() -> ShadowToast.showedToast("No value for data")));
		StandInServer.stop();
		resume(c, "NetworkError");
		// A one-element array lets the handler lambda read the status that the test changes
		// between resumes.
		int[] code = {503};
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 5000), 0);
		// The "<html>" body matches the declared length of 6. A 503 gives ServerError, a 401 gives
		// AuthFailureError, and a 200 with HTML instead of JSON gives ParseError.
		s.createContext("/", ex -> { ex.sendResponseHeaders(code[0], 6); ex.getResponseBody().write("<html>".getBytes()); ex.close(); });
		s.start();
		try {
			resume(c, "ServerError");
			code[0] = 401;
			resume(c, "AuthFailureError");
			code[0] = 200;
			resume(c, "ParseError");
		} finally {
			// Stopping in finally frees port 5000 even when an assertion fails.
			s.stop(0);
		}
	}

	/** A newer version on the store page shows the update dialog, whose button opens the store. */
	@Test
	public void newerStoreVersionLeadsToStore() throws Exception {
		// This starts the servers again, now with store version 2.0, over the 1.0 from the @Before
		// method.
		TestSupport.startServers("2.0");
		// The EULA is not accepted here; the update dialog itself is awaited.
		MainActivity a = TestSupport.launch().get();
		assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Version 2.0")));
		// Clearing earlier intents makes the next started activity the one from the dialog button.
		shadowOf(a).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.idleUntil(a::isFinishing));
		assertEquals("market://details?id=com.solvorio.jagdaufsicht", shadowOf(a).getNextStartedActivity().getDataString());
	}
}
