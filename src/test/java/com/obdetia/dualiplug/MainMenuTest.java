/*
 * Checks that the main menu highlights the mode the HeadUnit reports and changes mode on request.
 * A tap sends 4/item with payload 1, shows a progress dialog and disables BasePanel until the unit
 * answers with item plus one or 8 s pass. Depending on the answer's payload, the menu opens the
 * mode's screen, shows a toast or dialog, or goes back to the previous highlight. restored()
 * checks the state after the wait, and selected() ensures that at most one mode button is
 * highlighted.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageButton;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu: the reported mode, each mode change and its answer, and the 8 s timeout. */
public class MainMenuTest extends ConnectedTest {
	private static final String MODEL = "MGH37BT";

	/** Connects with the unit in the mode that modeCmd names and waits for the menu to show it. */
	private MainActivity menu(int modeCmd) throws Exception {
		launch(MODEL);
		// Set before the menu opens, so the unit reports this mode when it connects.
		unit.modeCmd = modeCmd;
		MainActivity main = open(MainActivity.class);
		assertTrue(HeadUnit.until(() -> MODEL.equals(Comm.getInstance().NS_MODEL_NO)));
		assertTrue("mode not shown", HeadUnit.until(() -> selected(main) != null));
		return main;
	}

	private static ImageButton selected(MainActivity main) {
		ImageButton found = null;
		// The order matches NS_Current_Mode 0 to 4, and more than one highlighted button fails the
		// test.
		for (ImageButton b : new ImageButton[] {main.btn_radio, main.btn_usb, main.btn_blutooth, main.btn_ipod, main.btn_aux}) {
			if (b.isSelected()) {
				assertEquals("two buttons selected", null, found);
				found = b;
			}
		}
		return found;
	}

	/** Taps a mode button: the request goes out with 1 and the progress dialog locks the menu. */
	private void tap(MainActivity main, ImageButton button, int item) {
		unit.received.clear();
		button.performClick();
		assertArrayEquals(new byte[] {1}, sent(4, item));
		assertTrue(main.mProgress.isShowing());
		assertFalse(main.BasePanel.isEnabled());
	}

	/** The intent of the next screen the app starts. */
	/** After the answer or the timeout: dialog gone, menu usable, the given button selected. */
	private void restored(MainActivity main, ImageButton shown) {
		assertFalse(main.mProgress.isShowing());
		assertTrue(main.BasePanel.isEnabled());
		assertEquals(shown, selected(main));
	}

	@Test
	public void menuHighlightsTheModeTheUnitReports() throws Exception {
		MainActivity main = menu(40);
		assertEquals(main.btn_aux, selected(main));
		assertEquals(4, Comm.getInstance().NS_Current_Mode);
		// A mode the unit reports on its own moves the highlight, for each mode.
		int[] cmds = {18, 22, 34, 36, 40};
		ImageButton[] buttons = {main.btn_radio, main.btn_usb, main.btn_blutooth, main.btn_ipod, main.btn_aux};
		for (int i = 0; i < cmds.length; i++) {
			ImageButton expected = buttons[i];
			unit.send(4, cmds[i], 1);
			assertTrue("mode " + cmds[i], HeadUnit.until(() -> selected(main) == expected));
			assertEquals(i, Comm.getInstance().NS_Current_Mode);
		}
	}

	@Test
	public void radioOpensOnTheUnitsAnswer() throws Exception {
		MainActivity main = menu(40);
		tap(main, main.btn_radio, 17);
		// Radio opens even with payload 0.
		unit.send(4, 18, 0);
		open(RadioChannel.class);
		restored(main, main.btn_radio);
		assertEquals(0, Comm.getInstance().NS_Current_Mode);
	}

	@Test
	public void usbOpensMusicListOrToastsWithoutDevice() throws Exception {
		// From iPod mode too.
		MainActivity main = menu(36);
		tap(main, main.btn_usb, 21);
		// USB with 0 shows a toast, keeps iPod highlighted and leaves the mode at 3.
		unit.send(4, 22, 0);
		assertTrue(HeadUnit.until(() -> "There is no USB Device, insert USB.".equals(ShadowToast.getTextOfLatestToast())));
		restored(main, main.btn_ipod);
		assertEquals(3, Comm.getInstance().NS_Current_Mode);

		tap(main, main.btn_usb, 21);
		unit.send(4, 22, 1);
		open(MusicList.class);
		restored(main, main.btn_usb);
		assertEquals(1, Comm.getInstance().NS_Current_Mode);
	}

	@Test
	public void bluetoothOpensBTModeScrOrOffersSettings() throws Exception {
		MainActivity main = menu(18);
		tap(main, main.btn_blutooth, 33);
		// Bluetooth with 0 hides the progress dialog and offers the Bluetooth settings in an
		// alert.
		unit.send(4, 34, 0);
		assertTrue(HeadUnit.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("pair a " + MODEL));
		assertFalse(main.mProgress.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());

		// An answer without payload opens the screen too.
		tap(main, main.btn_blutooth, 33);
		unit.send(4, 34, new byte[0]);
		// next() only checks the class; the screen itself is not built.
		assertEquals(BTModeScr.class.getName(), next().getComponent().getClassName());
		restored(main, main.btn_blutooth);

		tap(main, main.btn_blutooth, 33);
		unit.send(4, 34, 1);
		open(BTModeScr.class);
		restored(main, main.btn_blutooth);
		assertEquals(2, Comm.getInstance().NS_Current_Mode);
	}

	@Test
	public void ipodOpensIPodScreenOrToastsWithoutIPod() throws Exception {
		// From USB mode too.
		MainActivity main = menu(22);
		tap(main, main.btn_ipod, 35);
		unit.send(4, 36, 0);
		assertTrue(HeadUnit.until(() -> "There is no IPOD, please connect IPOD.".equals(ShadowToast.getTextOfLatestToast())));
		restored(main, main.btn_usb);
		assertEquals(1, Comm.getInstance().NS_Current_Mode);

		tap(main, main.btn_ipod, 35);
		unit.send(4, 36, 1);
		open(IPodScreen.class);
		restored(main, main.btn_ipod);
		assertEquals(3, Comm.getInstance().NS_Current_Mode);
	}

	@Test
	public void auxOpensAuxControl() throws Exception {
		MainActivity main = menu(18);
		tap(main, main.btn_aux, 39);
		unit.send(4, 40, 1);
		open(AuxControl.class);
		restored(main, main.btn_aux);
		assertEquals(4, Comm.getInstance().NS_Current_Mode);
	}

	@Test
	public void noAnswerWithin8sRestoresTheMenu() throws Exception {
		MainActivity main = menu(34);
		tap(main, main.btn_aux, 39);
		// The tapped button is highlighted while the answer is pending.
		assertEquals(main.btn_aux, selected(main));
		// Sleeps just past the 8 s limit; the highlight then returns to the mode 34 reported, and
		// no screen starts.
		Thread.sleep(8200);
		assertTrue(HeadUnit.until(() -> !main.mProgress.isShowing()));
		restored(main, main.btn_blutooth);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
