/*
 * Drives the AUX screen against the HeadUnit: the test reaches AUX from the main menu, clicks
 * buttons, checks the frames sent by group, item and payload, and feeds unit reports that move the
 * seek bar and the volume icon. It also checks that the power popup blocks other buttons, that
 * leaving AUX sends mode off, and that the volume screen's spinner, request pacing and 5 s close
 * timer work. Clearing unit.received before each action lets sent() wait for the frame that this
 * action produces.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The AUX screen (volume, mute, camera, power and speaker) and the volume screen it opens. */
public class AuxVolumeTest extends ConnectedTest {
	private MainActivity main;

	/** The intent of the next screen the app starts. */
	/** From the main menu, AUX and the unit's answer open the AUX screen. */
	private ActivityController<AuxControl> aux() throws Exception {
		// The unit starts out in radio mode here, so the menu highlights radio before AUX is
		// tapped.
		main = mainMenu("MGH37BT");
		assertTrue(HeadUnit.until(() -> main.btn_radio.isSelected()));
		main.btn_aux.performClick();
		// Waits for the AUX mode request 4/39; the unit's answer 4/40 with 1 then makes the app
		// start AuxControl.
		sent(4, 39);
		unit.send(4, 40, 1);
		return start(AuxControl.class);
	}

	/**
	 * Returns the drawable resource id that Robolectric recorded for the view's background, so
	 * icons can be compared by resource.
	 */
	private static int icon(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The unit's volume report 11/10: mute, volume, maximum 46. */
	private void report(int mute, int volume, SeekBar bar) {
		unit.send(11, 10, mute, volume, 46);
		assertTrue(HeadUnit.until(() -> bar.getProgress() == volume && bar.getMax() == 46));
	}

	@Test
	public void auxVolumeMuteAndCamera() throws Exception {
		AuxControl aux = aux().get();
		// Opening AUX asks the unit for its volume with 11/9 and payload 0.
		assertArrayEquals(new byte[] {0}, sent(11, 9));
		// Volume 20 is neither zero nor muted, so the down button shows the normal icon.
		report(0, 20, aux.vol_ctrl);
		assertEquals(R.drawable.volumn_down1, icon(aux.vol_down));

		// Clearing the list makes sent() wait for the new frame instead of returning an older
		// 10/43.
		unit.received.clear();
		aux.vol_up.performClick();
		// The payload is 0 followed by the new volume: 20 plus one gives 21.
		assertArrayEquals(new byte[] {0, 21}, sent(10, 43));
		assertEquals(21, aux.vol_ctrl.getProgress());
		unit.received.clear();
		aux.vol_down.performClick();
		assertArrayEquals(new byte[] {0, 20}, sent(10, 43));

		// A long press toggles mute both ways and sends no volume.
		unit.received.clear();
		// A long press on volume down toggles mute: it sends 10/39 with 1 and, as the next check
		// shows, no volume frame.
		aux.vol_down.performLongClick();
		assertArrayEquals(new byte[] {1}, sent(10, 39));
		assertNull(unit.last(10, 43));
		unit.send(10, 40, 1);
		assertTrue(HeadUnit.until(() -> icon(aux.vol_down) == R.drawable.volumn_mute1));
		unit.received.clear();
		aux.vol_down.performLongClick();
		assertArrayEquals(new byte[] {0}, sent(10, 39));

		// The unit's report sets the bar and the icon: muted, then volume 0, then neither.
		report(1, 25, aux.vol_ctrl);
		assertEquals(R.drawable.volumn_mute1, icon(aux.vol_down));
		// Volume 0 without mute still shows the mute icon.
		report(0, 0, aux.vol_ctrl);
		assertEquals(R.drawable.volumn_mute1, icon(aux.vol_down));
		unit.received.clear();
		// Volume down at 0 sends 0 again rather than -1, and volume up at 46 sends 46, so the
		// value stays between 0 and the maximum.
		aux.vol_down.performClick();
		assertArrayEquals(new byte[] {0, 0}, sent(10, 43));
		report(0, 46, aux.vol_ctrl);
		assertEquals(R.drawable.volumn_down1, icon(aux.vol_down));
		unit.received.clear();
		aux.vol_up.performClick();
		assertArrayEquals(new byte[] {0, 46}, sent(10, 43));

		aux.findViewById(R.id.camera_button).performClick();
		// The camera button sends 10/87 with an empty payload.
		assertArrayEquals(new byte[0], sent(10, 87));
	}

	@Test
	public void powerAndSpeakerButtonsOpenTheirScreens() throws Exception {
		AuxControl aux = aux().get();
		aux.findViewById(R.id.control_power_button).performClick();
		ActivityController<PowerOptionPopup> popup = start(PowerOptionPopup.class);
		// While the popup is open, the other buttons wait.
		unit.received.clear();
		aux.findViewById(R.id.control_speaker).performClick();
		aux.findViewById(R.id.camera_button).performClick();
		// While the power popup is open, neither the speaker button nor the camera button starts a
		// screen or sends a frame.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		aux.vol_up.performClick();
		// Volume still goes out while the popup is open.
		sent(10, 43);
		assertNull(unit.last(10, 87));

		((Button) popup.get().findViewById(R.id.popup_button_cancel)).performClick();
		assertTrue(popup.get().isFinishing());
		popup.pause().stop().destroy();
		// Once the popup is destroyed, touch_flag is clear and the speaker button opens
		// SpeakerSet.
		assertFalse(aux.touch_flag);
		aux.findViewById(R.id.control_speaker).performClick();
		assertEquals(SpeakerSet.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void leavingAuxSendsModeOffAndMenuShowsAux() throws Exception {
		ActivityController<AuxControl> aux = aux();
		assertTrue(HeadUnit.until(() -> Comm.getInstance().NS_Current_Mode == 4));
		// Clearing the menu's highlight first makes the later check show that leaving AUX selects
		// the AUX button again.
		main.NormalizeButton();
		unit.received.clear();
		aux.get().findViewById(R.id.home_button).performClick();
		assertTrue(aux.get().isFinishing());
		aux.pause().stop().destroy();
		// The home button sends 4/39 with 0 to end AUX mode.
		assertArrayEquals(new byte[] {0}, sent(4, 39));
		assertTrue(main.btn_aux.isSelected());
		assertNull(Comm.getInstance().aux_scr);
		assertFalse(Comm.getInstance().NS_MODECHANGE_AUXIN);
	}

	@Test
	public void volumeScreenShowsTheUnitsVolumeAndSendsChanges() throws Exception {
		AuxControl aux = aux().get();
		sent(11, 9);
		unit.received.clear();
		// VolumeControl asks for the volume again with 11/9 and shows its spinner until the 11/10
		// report arrives.
		aux.display_volumectrl();
		ActivityController<VolumeControl> ctrl = start(VolumeControl.class);
		VolumeControl vol = ctrl.get();
		assertArrayEquals(new byte[] {0}, sent(11, 9));
		assertTrue(vol.mProgress.isShowing());
		report(0, 30, vol.vol_ctrl);
		assertEquals("30", vol.vol_count.getText().toString());
		assertFalse(vol.mProgress.isShowing());

		// Each change waits for the unit's 10/44 before the next one goes out.
		unit.received.clear();
		vol.vol_up.performClick();
		assertArrayEquals(new byte[] {0, 31}, sent(10, 43));
		assertEquals("31", vol.vol_count.getText().toString());
		// This click comes while 10/44 is still awaited and sends nothing; that is why only two
		// 10/43 frames are counted below.
		vol.vol_up.performClick();
		unit.send(10, 44);
		assertTrue(HeadUnit.until(() -> !vol.mProgress.isShowing()));
		vol.vol_down.performClick();
		// Counts every 10/43 frame, because unit.last would show only the latest one.
		assertTrue(HeadUnit.until(() -> frames(10, 43) == 2));
		assertArrayEquals(new byte[] {0, 30}, unit.last(10, 43));
		unit.send(10, 44);
		assertTrue(HeadUnit.until(() -> !vol.mProgress.isShowing()));

		vol.vol_down.performLongClick();
		assertArrayEquals(new byte[] {1}, sent(10, 39));
		unit.send(10, 40, 1);
		assertTrue(HeadUnit.until(() -> !vol.mProgress.isShowing()));
		assertEquals(R.drawable.volumn_mute1, icon(vol.vol_down));

		// The screen closes 5 s after the last input, not after an earlier one.
		vol.vol_up.performClick();
		// A 11/4 report also ends the wait, so the spinner hides.
		unit.send(11, 4, 0, 31);
		assertTrue(HeadUnit.until(() -> !vol.mProgress.isShowing()));
		Thread.sleep(3000);
		vol.vol_down.performClick();
		unit.send(11, 4, 0, 30);
		assertTrue(HeadUnit.until(() -> !vol.mProgress.isShowing()));
		// At this point 5.5 s have passed since the first click but only 2.5 s since the last one;
		// running the main looper's due tasks shows that the screen is still open.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(vol.isFinishing());

		vol.vol_cancel.performClick();
		assertTrue(vol.isFinishing());
		ctrl.pause().stop().destroy();
		assertNull(Comm.getInstance().vol_scr);
	}

	/**
	 * Counts received frames whose second byte is 0x81 and whose third and fourth bytes equal
	 * group and item, holding the list's lock while it iterates.
	 */
	private int frames(int group, int item) {
		int n = 0;
		synchronized (unit.received) {
			for (byte[] f : unit.received) if (f[1] == (byte) 0x81 && f[2] == group && f[3] == item) n++;
		}
		return n;
	}
}
