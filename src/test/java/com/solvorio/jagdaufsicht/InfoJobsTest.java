/*
 * Robolectric tests for the info tab: the version text, the two database timestamps, and the links
 * and buttons that start mail, share, web page and Facebook intents. Each test launches its own
 * activity into the field a. click presses a view and returns the next started activity, so each
 * assertion sees only the intent of that one press.
 */
package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {
	private MainActivity a;

	private Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	@Test
	public void infoTabShowsFactsAndOpensPages() {
		a = TestSupport.launchAccepted().get();
		assertEquals("Version 1.0", text(R.id.textView2));
		// Both timestamps must read dd.MM.yyyy HH:mm after their prefix; the text itself serves as
		// the failure message.
		assertTrue(text(R.id.dbjadatum), text(R.id.dbjadatum).matches("JA-DB: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
		assertTrue(text(R.id.dbrgdatum), text(R.id.dbrgdatum).matches("RG-DB: \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));
		TextView mail = a.findViewById(R.id.TextView09);
		// The mail address is a URLSpan inside the text, and calling its onClick starts the mailto
		// intent.
		mail.getUrls()[0].onClick(mail);
		assertEquals("mailto:info@jagdinfo.example", shadowOf(a).getNextStartedActivity().getDataString());
		// The share button starts a chooser; the wrapped ACTION_SEND text carries the store
		// details id of this package.
		Intent share = click(R.id.button1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.solvorio.jagdaufsicht"));
		assertEquals("https://jagdinfo.example/", click(R.id.button2).getDataString());
		assertEquals("https://jagdinfo.example/eula/", click(R.id.button3).getDataString());
		assertEquals("https://jagdinfo.example/dse/", click(R.id.button4).getDataString());
		// With no Facebook app installed, the page opens as a plain https view intent.
		Intent fb = click(R.id.facebook);
		assertEquals(Intent.ACTION_VIEW, fb.getAction());
		assertEquals("https://www.facebook.com/Example-Page-100000000000000", fb.getDataString());
	}

	@Test // mit installierter Facebook-App öffnet sich die Seite dort
	public void facebookAppOpensPage() {
		a = TestSupport.launchAccepted().get();
		PackageInfo fb = new PackageInfo();
		fb.packageName = "com.facebook.katana";
		shadowOf(a.getPackageManager()).installPackage(fb);
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/Example-Page-100000000000000", click(R.id.facebook).getDataString());
	}
}
