/*
 * Covers connecting as the app starts: a two-way model opens the main menu, a one-way model opens
 * the remote, and Bluetooth off, no known paired unit, a silent unit and a lost link each get
 * checked. Each test starts the splash with a HeadUnit attached, or builds it by hand when the
 * adapter or the unit's answering has to change first. The About screen's texts and its long-press
 * camera frame are checked once the unit has reported its firmware and model.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends ConnectedTest {

	@Test
	public void twoWayUnitOpensMainMenu() throws Exception {
		// After connecting, MGH37BT has reported firmware 1.0.7 and matched model list index 1.
		mainMenu("MGH37BT");
		assertEquals("1.0.7", Comm.getInstance().NS_FIRMWARE_VER);
		assertEquals(1, Comm.getInstance().Model_list);
	}

	@Test
	public void oneWayRemoteSendsEachButtonsCode() throws Exception {
		// XDVD176BT leads to OnewayRemote instead of the main menu.
		launch("XDVD176BT");
		OnewayRemote remote = open(OnewayRemote.class);
		int[] ids = {R.id.oneway_mode, R.id.oneway_power, R.id.oneway_mute, R.id.oneway_next, R.id.oneway_prev,
				R.id.oneway_volup, R.id.oneway_voldown, R.id.oneway_play, R.id.oneway_stop, R.id.oneway_preset1,
				R.id.oneway_preset2, R.id.oneway_preset3, R.id.oneway_preset4, R.id.oneway_preset5,
				R.id.oneway_preset6, R.id.oneway_band, R.id.oneway_loud};
		// Codes follow the same order as ids, one code per button.
		int[] codes = {12, 11, 72, 83, 82, 28, 64, 84, 20, 70, 25, 13, 75, 95, 91, 65, 85};
		for (int i = 0; i < ids.length; i++) {
			remote.findViewById(ids[i]).performClick();
			int n = i + 1;
			// Waiting for exactly n frames proves that each click sends one frame.
			assertTrue(HeadUnit.until(() -> unit.received.size() == n));
			// The frame is 0xAA, the code, 0, and the bitwise complement of the code; for mode
			// code 12, ~12 is -13, the byte 0xF3.
			assertArrayEquals(new byte[] {(byte) 0xAA, (byte) codes[i], 0, (byte) ~codes[i]}, unit.received.get(i));
		}
	}

	@Test
	public void bluetoothOffAsksToEnableAndLeavesWhenDeclined() throws Exception {
		unit = new HeadUnit("MGH37BT").attach();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Declining the enable request leads to a toast and the splash finishing.
		shadowOf(splash).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(splash.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noKnownPairedUnitAsksToPairFirst() throws Exception {
		// A paired name that is in neither model list brings up the pair-first dialog, and its
		// negative button closes the splash.
		SplashActivity splash = launch("SOMEPHONE").get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.pairing_first), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(HeadUnit.until(splash::isFinishing));
	}

	@Test
	public void silentUnitTimesOutAndCancelRetries() throws Exception {
		unit = new HeadUnit("MGH37BT").attach();
		// With answers off, the unit stays silent, so the connect wait times out.
		unit.answers = false;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The manager waits 20 s for the unit.
		for (int i = 0; i < 5 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			HeadUnit.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.wait_timeout), shadowOf(dialog).getMessage().toString());
		// The negative button on the timeout dialog retries, and with the unit answering again the
		// main menu opens.
		unit.attach();
		unit.answers = true;
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		open(MainActivity.class);
	}

	@Test
	public void lostLinkGoesBackToSplashAndReconnects() throws Exception {
		launch("MGH37BT");
		ActivityController<MainActivity> menu = start(MainActivity.class);
		assertTrue(HeadUnit.until(() -> "MGH37BT".equals(Comm.getInstance().NS_MODEL_NO)));
		// Lost while a mode change waits: the menu's dialog goes with the menu.
		menu.get().btn_aux.performClick();
		unit.disconnect();
		open(SplashActivity.class);
		menu.pause().stop().destroy();
		// Destroying the menu also dismisses its progress dialog.
		assertFalse(menu.get().mProgress.isShowing());
		// The splash connects again and opens a new main menu.
		open(MainActivity.class);
	}

	@Test
	public void aboutShowsUnitAndLongPressOnHomeSendsCamera() throws Exception {
		MainActivity main = mainMenu("MGH37BT");
		main.findViewById(R.id.infor_button).performClick();
		AboutApp about = open(AboutApp.class);
		assertEquals("F/W ver. : 1.0.7", ((TextView) about.findViewById(R.id.firmversion)).getText().toString());
		assertEquals("App ver. : 2.1.1 (44)", ((TextView) about.findViewById(R.id.appversion)).getText().toString());
		assertEquals("Model No. : MGH37BT", ((TextView) about.findViewById(R.id.ModelNo)).getText().toString());
		// A long press on the About screen's home button sends the camera frame 10/87 with an
		// empty payload.
		about.findViewById(R.id.About_home_button).performLongClick();
		assertEquals(0, sent(10, 87).length);
	}
}
