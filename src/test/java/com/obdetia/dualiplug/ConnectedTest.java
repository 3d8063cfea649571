package com.obdetia.dualiplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import headunit.HeadUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app as the launcher does, paired with the head-unit stand-in, and opens each screen
 * the app starts. Comm and CommunicationManager are static, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConnectedTest {
	protected HeadUnit unit;

	@After
	public void disconnect() throws Exception {
		// A radio screen asks again every 10 s until the unit tells its band state, also after
		// this test: the unit answers it here.
		RadioChannel radio = Comm.getInstance().pop_RadioChannel;
		if (radio != null && unit != null) {
			unit.send(2, 34, 1, 0x03, 0xD5, 1, 0);
			HeadUnit.until(() -> radio.ch_layout.getVisibility() == View.VISIBLE);
		}
		// Frames still on their way would reach the next test's screens.
		if (unit != null) {
			HeadUnit.until(unit::delivered);
			Thread.sleep(20);
			HeadUnit.until(unit::delivered);
		}
		CommunicationManager.getInstance(RuntimeEnvironment.getApplication()).onDestroy();
		if (unit != null) unit.disconnect();
		Field instance = Comm.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Pairs the unit and starts the splash, which starts connecting. */
	protected ActivityController<SplashActivity> launch(String model) throws Exception {
		unit = new HeadUnit(model).attach();
		return Robolectric.buildActivity(SplashActivity.class).setup();
	}

	/** Waits for the next screen the app starts, checks its class and opens it. */
	protected <T extends Activity> T open(Class<T> screen) {
		return start(screen).get();
	}

	/** As open(), but keeps the controller, so that a screen that finishes can be destroyed as the system does. */
	protected <T extends Activity> ActivityController<T> start(Class<T> screen) {
		Intent intent = next();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** Waits for the next activity the app starts. */
	protected static Intent next() {
		Intent[] next = new Intent[1];
		assertTrue("no screen started", HeadUnit.until(() ->
				(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return next[0];
	}

	/** Connects a two-way unit and opens the main menu once the unit has told its model. */
	protected MainActivity mainMenu(String model) throws Exception {
		launch(model);
		MainActivity main = open(MainActivity.class);
		assertTrue(HeadUnit.until(() -> model.equals(Comm.getInstance().NS_MODEL_NO)));
		return main;
	}

	/** The payload of the last frame group/item the app sent, waiting up to 5 s for it. */
	protected byte[] sent(int group, int item) {
		assertTrue("not sent: " + group + "/" + item, HeadUnit.until(() -> unit.last(group, item) != null));
		return unit.last(group, item);
	}
}
