/*
 * Checks power off and on through the head unit and the small screens started by intent. Power Off
 * on the popup sends 10/33 {0}; the unit's 10/34 closes the popup and the media screen but not the
 * main menu, and opens the power screen, whose button sends 10/33 {1}. Double taps are checked by
 * counting 10/33 frames in the unit's log. Other tests destroy screens built directly and check
 * that their progress dialogs close with them, that each USB popup button finishes its popup, and
 * that the wait animation closes itself after a delay.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Power off and on through the unit, and the small screens that open by intent. */
public class PowerTest extends ConnectedTest {

	/**
	 * Counts only frames with 0x81 at byte 1 and the group and item at bytes 2 and 3; the (byte)
	 * cast is needed because Java bytes are signed and 0x81 as an int is 129.
	 */
	private int frames(int group, int item) {
		int n = 0;
		// The loop runs while holding the log's lock, so the count sees a consistent list.
		synchronized (unit.received) {
			for (byte[] f : unit.received) if (f[1] == (byte) 0x81 && f[2] == group && f[3] == item) n++;
		}
		return n;
	}

	@Test
	public void powerOffClosesScreensAndPowerOnClosesPowerScreen() throws Exception {
		MainActivity main = mainMenu("MGH37BT");
		main.btn_aux.performClick();
		sent(4, 39);
		unit.send(4, 40, 1);
		AuxControl aux = open(AuxControl.class);
		aux.findViewById(R.id.control_power_button).performClick();
		PowerOptionPopup popup = open(PowerOptionPopup.class);
		Button off = popup.findViewById(R.id.popup_button_power);
		assertEquals("Power Off", off.getText().toString());
		off.performClick();
		// The second tap lands while the first waits; the frame count below must still be 1.
		off.performClick();
		assertArrayEquals(new byte[] {0}, sent(10, 33));
		assertTrue(popup.mProgress.isShowing());

		// The unit's answer carries the same 0 that was requested.
		unit.send(10, 34, 0);
		PowerScreen power = open(PowerScreen.class);
		assertTrue(popup.isFinishing());
		assertFalse(popup.mProgress.isShowing());
		assertTrue(aux.isFinishing());
		assertFalse(main.isFinishing());
		assertEquals(1, frames(10, 33));

		// Back does not leave the power screen; its button powers the unit on.
		power.onBackPressed();
		assertFalse(power.isFinishing());
		power.findViewById(R.id.power_button).performClick();
		// Again a double tap; the count must reach exactly 2, not 3.
		power.findViewById(R.id.power_button).performClick();
		assertTrue(HeadUnit.until(() -> frames(10, 33) == 2));
		assertArrayEquals(new byte[] {1}, unit.last(10, 33));
		assertTrue(power.mProgress.isShowing());
		unit.send(10, 34, 1);
		assertTrue(HeadUnit.until(power::isFinishing));
		assertFalse(power.mProgress.isShowing());
		assertEquals(2, frames(10, 33));
	}

	@Test
	public void powerDialogsCloseWithTheirScreens() throws Exception {
		MainActivity main = mainMenu("MGH37BT");
		// Built directly rather than through a button, so destroying it alone shows the dialog
		// closes with its own screen.
		ActivityController<PowerOptionPopup> popup = Robolectric.buildActivity(PowerOptionPopup.class, new Intent(main, PowerOptionPopup.class)).setup();
		popup.get().findViewById(R.id.popup_button_power).performClick();
		assertTrue(popup.get().mProgress.isShowing());
		popup.pause().stop().destroy();
		assertFalse(popup.get().mProgress.isShowing());
		ActivityController<PowerScreen> power = Robolectric.buildActivity(PowerScreen.class, new Intent(main, PowerScreen.class)).setup();
		power.get().findViewById(R.id.power_button).performClick();
		assertTrue(power.get().mProgress.isShowing());
		power.pause().stop().destroy();
		assertFalse(power.get().mProgress.isShowing());
	}

	@Test
	public void usbOptionPopupButtonsCloseItAndWaitAnimationClosesItself() throws Exception {
		MainActivity main = mainMenu("MGH37BT");
		int[] buttons = {R.id.popup_button_option1, R.id.popup_button_option2, R.id.popup_button_option3, R.id.popup_button_cancel};
		String[] labels = {"Audio", "Video", "Photo", "Cancel"};
		for (int i = 0; i < buttons.length; i++) {
			UsbOptionPopup popup = Robolectric.buildActivity(UsbOptionPopup.class, new Intent(main, UsbOptionPopup.class)).setup().get();
			Button b = popup.findViewById(buttons[i]);
			assertEquals(labels[i], b.getText().toString());
			b.performClick();
			assertTrue(labels[i], popup.isFinishing());
		}

		main.showAniScr(main.btn_info);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(waitAnimation.class.getName(), intent.getComponent().getClassName());
		ActivityController<waitAnimation> wait = Robolectric.buildActivity(waitAnimation.class, intent).setup();
		assertEquals(wait.get(), Comm.getInstance().wAni);
		// Real time, not the looper's clock: the screen must still be open after 4.5 s and finish
		// within 2 s more, with the main looper idled after each sleep so posted work runs.
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wait.get().isFinishing());
		long end = System.currentTimeMillis() + 2000;
		while (!wait.get().isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(wait.get().isFinishing());
		wait.pause().stop().destroy();
		// Destroying the screen must clear the shared reference set when it opened.
		assertNull(Comm.getInstance().wAni);
	}
}
