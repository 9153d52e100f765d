package com.solvorio.jagdaufsicht;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void servers() throws Exception { TestSupport.startServers("1.0"); }

	@AfterClass
	public static void stop() { StandInServer.stop(); }

	@Test
	public void fixShowsDistrictOfPosition() {
		MainActivity a = TestSupport.launchAccepted().get();
		TestSupport.fix(47.45, 8.10);
		assertTrue(TestSupport.idleUntil(() -> "Amselhalde".contentEquals(((TextView) a.findViewById(R.id.Reviername)).getText())));
		assertEquals("102", ((TextView) a.findViewById(R.id.Reviernummer)).getText().toString());
	}
}
