package com.obdetia.dualiplug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.function.Supplier;

/**
 * The speaker and EQ screen on its three layouts: MMC36BT (Model_list 0), MGH37BT without 2-zone
 * (1) and AXV5000SR (2), opened from the AUX screen.
 */
public class SpeakerSetTest extends ConnectedTest {
	private static final int ALL = 0xffffff, NO_2ZONE = 0xffffff & ~0x2000;
	private AuxControl aux;
	private ActivityController<SpeakerSet> ctl;
	private SpeakerSet spk;

	/**
	 * Pairs the unit under {@code paired} with the feature word {@code features}, lets it report
	 * {@code reported} (if not null) as its model number, opens AUX from the menu and the speaker
	 * screen from AUX. As launch(), but the unit is set up before the app connects: the handshake
	 * runs on the link's thread as soon as the splash is set up.
	 */
	private void open(String paired, String reported, int features) throws Exception {
		unit = new HeadUnit(paired).attach();
		unit.features = features;
		// queued before the handshake, so it is the first 1/10 the parser takes
		if (reported != null) unit.send(1, 10, reported.getBytes());
		Robolectric.buildActivity(SplashActivity.class).setup();
		String model = reported != null ? reported : paired;
		MainActivity main = open(MainActivity.class);
		assertTrue(HeadUnit.until(() -> model.equals(Comm.getInstance().NS_MODEL_NO)
				&& !Comm.getInstance().NS_FIRMWARE_VER.isEmpty() && unit.last(4, 55) != null));
		main.findViewById(R.id.menu_button_7).performClick();
		sent(4, 39);
		unit.send(4, 40, 0);
		aux = open(AuxControl.class);
		unit.received.clear();
		aux.findViewById(R.id.control_speaker).performClick();
		ctl = Robolectric.buildActivity(SpeakerSet.class, next(SpeakerSet.class)).setup();
		spk = ctl.get();
	}

	private Intent next(Class<? extends Activity> screen) {
		Intent[] next = new Intent[1];
		assertTrue("no screen started", HeadUnit.until(() ->
				(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private View v(int id) {
		return spk.findViewById(id);
	}

	/** Waits (the parser posts its redraws) until the value is the expected one. */
	private void eventually(Object expected, Supplier<Object> actual) {
		HeadUnit.until(() -> expected.equals(actual.get()));
		assertEquals(expected, actual.get());
	}

	private void shows(int id, String text) {
		eventually(text, () -> ((TextView) v(id)).getText().toString());
	}

	private void bar(int id, int progress) {
		eventually(progress, () -> ((ProgressBar) v(id)).getProgress());
	}

	private void selected(int id, boolean selected) {
		eventually(selected, () -> v(id).isSelected());
	}

	/** Taps a view and checks the payload of the frame group/item it sent. */
	private void tap(int id, int group, int item, int... payload) {
		unit.received.clear();
		v(id).performClick();
		assertEquals(Arrays.toString(b(payload)), Arrays.toString(sent(group, item)));
	}

	/** Sends a unit frame and waits until the progress dialog has closed. */
	private void answer(int group, int cmd, int... payload) {
		unit.send(group, cmd, payload);
		assertTrue(HeadUnit.until(() -> !busy()));
	}

	/** The progress dialog is open or taps are blocked. */
	private boolean busy() {
		return spk.touch_flag || spk.mProgress != null && spk.mProgress.isShowing();
	}

	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
		return r;
	}

	// On the AXV5000SR layout (Model_list 2). The stand-in is paired as MGH37BT and its
	// first 1/10 answer says AXV5000SR: a name in neither model list cannot be paired.
	@Test
	public void openAsksZoneAndEqInfoAndShowsTheAnswers() throws Exception {
		open("MGH37BT", "AXV5000SR", ALL);
		assertEquals(2, Comm.getInstance().Model_list);
		sent(11, 7);
		sent(11, 5);
		unit.send(11, 8, 1, 20, 0, 5, 1, 3, 0, 0);
		selected(R.id.zone_2, true);
		selected(R.id.zone_front, true);
		selected(R.id.zone_1, false);
		unit.send(11, 6, 3, 4, 6, 9);
		shows(R.id.eq_text, "JAZZ");
		shows(R.id.BassNo, "-2");
		shows(R.id.MiddleNo, "0");
		shows(R.id.TrebleNo, "+3");
		bar(R.id.BassProgressLeft, 4);
		bar(R.id.MiddleProgressLeft, 6);
		bar(R.id.TrebleProgressRight, 3);
	}

	// MMC36BT with 2-zone (Model_list 0): the speaker page with zone 3 hidden; it asks for the
	// zones, and the EQ page for the EQ. An invalid zone flag hides the zone controls.
	@Test
	public void mmc36OpensOnSpeakerPage() throws Exception {
		open("MMC36BT", null, ALL);
		assertEquals(0, Comm.getInstance().Model_list);
		sent(11, 7);
		assertNull(unit.last(11, 5));
		assertTrue(busy());
		assertNull(v(R.id.zone_front));
		assertEquals(View.GONE, v(R.id.zone_3).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.speaker_frame).getVisibility());
		answer(11, 8, 0, 0, 1, 7, 1, 8, 0, 0);
		selected(R.id.zone_1, true);
		shows(R.id.Zone2No, "8");
		assertFalse(v(R.id.zone1_button_up).isEnabled());
		tap(R.id.select_eq, 11, 5);
		assertEquals(View.VISIBLE, v(R.id.eq_frame).getVisibility());
		answer(11, 6, 6, 10, 6, 2);
		shows(R.id.eq_text, "ROCK");
		shows(R.id.BassNo, "+4");
		shows(R.id.TrebleNo, "-4");
		tap(R.id.select_speaker, 11, 7);
		answer(11, 8, 0, 0, 2, 0, 0, 0, 0, 0);
		eventually(View.INVISIBLE, () -> v(R.id.zone_control).getVisibility());
	}

	// MGH37BT without 2-zone (Model_list 1): the EQ page only; it asks for the EQ
	@Test
	public void mgh37OpensOnEqPage() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		assertEquals(1, Comm.getInstance().Model_list);
		sent(11, 5);
		assertNull(unit.last(11, 7));
		assertEquals(View.VISIBLE, v(R.id.eq_frame).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.speaker_frame).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.select_eq2).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.select_speaker).getVisibility());
		answer(11, 6, 1, 6, 6, 6);
		shows(R.id.eq_text, "FLAT");
	}

	// MGH37BT without 2-zone: the front zone's volume goes out as volume 1
	@Test
	public void mgh37FrontVolume() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 1, 6, 6, 6);
		answer(11, 8, 1, 5, 0, 0, 0, 0, 0, 0);
		shows(R.id.FrontNo, "5");
		tap(R.id.front_button_up, 10, 43, 1, 6);
		assertTrue(busy());
		answer(10, 44);
		tap(R.id.front_button_down, 10, 43, 1, 5);
		answer(10, 44);
	}

	// On MMC36BT without 2-zone: three zones with their volumes (0..12)
	@Test
	public void zonesSendFlagsAndVolumes() throws Exception {
		open("MMC36BT", null, NO_2ZONE);
		answer(11, 8, 0, 0, 1, 5, 0, 3, 1, 12);
		shows(R.id.Zone1No, "5");
		bar(R.id.Zone1Progress, 5);
		shows(R.id.Zone3No, "12");
		assertFalse(v(R.id.zone2_button_up).isEnabled());
		tap(R.id.zone_2, 10, 53, 0, 1, 1, 1);
		assertTrue(busy());
		answer(10, 54);
		selected(R.id.zone_2, true);
		assertTrue(v(R.id.zone2_button_up).isEnabled());
		tap(R.id.zone_1, 10, 53, 0, 0, 1, 1);
		answer(10, 54);
		selected(R.id.zone_1, false);
		assertFalse(v(R.id.zone1_button_up).isEnabled());
		// zone 2 was off when the unit told its volume 3
		tap(R.id.zone2_button_up, 10, 43, 3, 4);
		shows(R.id.Zone2No, "4");
		answer(10, 44);
		tap(R.id.zone2_button_down, 10, 43, 3, 3);
		answer(10, 44);
		tap(R.id.zone3_button_up, 10, 43, 4, 12);
		answer(10, 44);
		tap(R.id.zone3_button_down, 10, 43, 4, 11);
		answer(10, 44);
		tap(R.id.zone_3, 10, 53, 0, 0, 1, 0);
		answer(10, 54);
		selected(R.id.zone_3, false);
		assertFalse(v(R.id.zone3_button_up).isEnabled());
	}

	// On MGH37BT without 2-zone: up and down wrap within 0..6
	@Test
	public void eqPresetUpDownAndPopup() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 6, 6, 6, 6);
		tap(R.id.eq_button_up, 10, 45, 0);
		answer(10, 46, 0, 7, 8, 9);
		shows(R.id.eq_text, "USER");
		shows(R.id.BassNo, "+1");
		shows(R.id.MiddleNo, "+2");
		shows(R.id.TrebleNo, "+3");
		tap(R.id.eq_button_down, 10, 45, 6);
		answer(10, 46, 6, 10, 6, 9);
		shows(R.id.eq_text, "ROCK");
		v(R.id.eq_text).performClick();
		ActivityController<EqualizerPopup> pop = Robolectric.buildActivity(EqualizerPopup.class, next(EqualizerPopup.class)).setup();
		unit.received.clear();
		pop.get().findViewById(R.id.popup_button_option3).performClick();
		assertEquals("[3]", Arrays.toString(sent(10, 45)));
		assertTrue(pop.get().isFinishing());
		pop.pause().stop().destroy();
		answer(10, 46, 3, 5, 6, 6);
		shows(R.id.eq_text, "JAZZ");
		shows(R.id.BassNo, "-1");
	}

	// Each popup choice is labelled with its preset and sends its number; cancel sends none.
	@Test
	public void equalizerPopupChoices() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 1, 6, 6, 6);
		int[] ids = {R.id.popup_button_option7, R.id.popup_button_option1, R.id.popup_button_option2,
				R.id.popup_button_option3, R.id.popup_button_option4, R.id.popup_button_option5,
				R.id.popup_button_option6, R.id.popup_button_cancel};
		for (int preset = 0; preset < ids.length; preset++) {
			v(R.id.eq_text).performClick();
			ActivityController<EqualizerPopup> pop = Robolectric.buildActivity(EqualizerPopup.class, next(EqualizerPopup.class)).setup();
			Button button = pop.get().findViewById(ids[preset]);
			unit.received.clear();
			button.performClick();
			assertTrue(pop.get().isFinishing());
			pop.pause().stop().destroy();
			if (preset == 7) {
				assertFalse(busy());
				assertNull(unit.last(10, 45));
			} else {
				assertEquals(spk.txt_equalizer[preset], button.getText().toString());
				assertEquals("[" + preset + "]", Arrays.toString(sent(10, 45)));
				answer(10, 46, preset, 6, 6, 6);
				shows(R.id.eq_text, spk.txt_equalizer[preset]);
			}
		}
	}

	// On MGH37BT with 2-zone, which gets the MMC36BT layout (its EQ page); -6..+6
	@Test
	public void bassMiddleTrebleSendUserEq() throws Exception {
		open("MGH37BT", null, ALL);
		assertEquals(0, Comm.getInstance().Model_list);
		answer(11, 8, 0, 0, 0, 0, 0, 0, 0, 0);
		tap(R.id.select_eq, 11, 5);
		answer(11, 6, 2, 5, 6, 12);
		tap(R.id.bass_button_plus, 10, 49, 0, 6, 6, 12);
		answer(10, 50);
		shows(R.id.eq_text, "USER");
		shows(R.id.BassNo, "0");
		tap(R.id.middle_button_minus, 10, 49, 0, 6, 5, 12);
		answer(10, 50);
		shows(R.id.MiddleNo, "-1");
		bar(R.id.MiddleProgressLeft, 5);
		tap(R.id.treble_button_plus, 10, 49, 0, 6, 5, 12);
		answer(10, 50);
		shows(R.id.TrebleNo, "+6");
		tap(R.id.treble_button_minus, 10, 49, 0, 6, 5, 11);
		answer(10, 50);
		tap(R.id.eq_button_up, 10, 45, 1);
		answer(10, 46, 5, 0, 0, 0);
		shows(R.id.eq_text, "BEAT");
		tap(R.id.bass_button_minus, 10, 49, 0, 0, 0, 0);
		answer(10, 50);
		tap(R.id.bass_button_plus, 10, 49, 0, 1, 0, 0);
		answer(10, 50);
		tap(R.id.middle_button_plus, 10, 49, 0, 1, 1, 0);
		answer(10, 50);
		shows(R.id.MiddleNo, "-5");
	}

	// On MGH37BT without 2-zone: "nL/nR" and "nF/nR" with their bars (offset 12)
	@Test
	public void balanceFaderLoudnessBeep() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 1, 6, 6, 6);
		unit.send(10, 52, 0, 0, 0, 24);
		shows(R.id.BalanceNo, "12L");
		bar(R.id.BalanceProgressLeft, 0);
		shows(R.id.FaderNo, "12F");
		bar(R.id.FaderProgressRight, 100);
		unit.send(10, 56, 12, 12);
		shows(R.id.BalanceNo, "0");
		shows(R.id.FaderNo, "0");
		selected(R.id.LoudOff, true);
		tap(R.id.balance_button_right, 10, 51, 0, 0, 13, 12);
		answer(10, 52, 0, 0, 13, 12);
		shows(R.id.BalanceNo, "1R");
		bar(R.id.BalanceProgressRight, 8);
		bar(R.id.BalanceProgressLeft, 100);
		tap(R.id.balance_button_left, 10, 51, 0, 0, 12, 12);
		answer(10, 56, 9, 12);
		shows(R.id.BalanceNo, "3L");
		bar(R.id.BalanceProgressLeft, 75);
		tap(R.id.fader_button_front, 10, 51, 0, 0, 9, 13);
		answer(10, 56, 9, 13);
		shows(R.id.FaderNo, "1F");
		tap(R.id.fader_button_rear, 10, 51, 0, 0, 9, 12);
		answer(10, 56, 9, 10);
		shows(R.id.FaderNo, "2R");
		tap(R.id.LoudHigh, 10, 51, 2, 0, 9, 10);
		answer(10, 52, 2, 0, 9, 10);
		selected(R.id.LoudHigh, true);
		tap(R.id.LoudLow, 10, 51, 1, 0, 9, 10);
		answer(10, 52, 1, 0, 9, 10);
		selected(R.id.LoudLow, true);
		selected(R.id.LoudHigh, false);
		tap(R.id.BeepOnOff, 10, 51, 1, 1, 9, 10);
		answer(10, 52, 1, 1, 9, 10);
		selected(R.id.BeepOnOff, true);
		tap(R.id.LoudOff, 10, 51, 0, 1, 9, 10);
		answer(10, 52, 0, 0, 9, 10);
		selected(R.id.BeepOnOff, false);
		selected(R.id.LoudOff, true);
	}

	// The unit's own ranges (a 6-byte 10/52) set the ends, where the buttons stop; a 4-byte one
	// goes back to the default offset 12.
	@Test
	public void toneOffsetsAndEnds() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 1, 6, 6, 6);
		unit.send(10, 52, 0, 0, 20, 0, 20, 20);
		shows(R.id.BalanceNo, "10R");
		assertEquals(10, Comm.getInstance().EQ_BalanceOffset);
		bar(R.id.BalanceProgressRight, 100);
		shows(R.id.FaderNo, "10R");
		bar(R.id.FaderProgressLeft, 0);
		tap(R.id.balance_button_right, 10, 51, 0, 0, 20, 0);
		answer(10, 52, 0, 0, 20, 0, 20, 20);
		tap(R.id.fader_button_rear, 10, 51, 0, 0, 20, 0);
		answer(10, 52, 0, 0, 12, 12);
		shows(R.id.BalanceNo, "0");
		assertEquals(12, Comm.getInstance().EQ_BalanceOffset);
		assertEquals(12, Comm.getInstance().EQ_FaderOffset);
	}

	// The AXV5000SR layout: a front zone button, one loudness button, no fader
	@Test
	public void axvFrontZoneAndLoudness() throws Exception {
		open("MGH37BT", "AXV5000SR", ALL);
		unit.send(11, 8, 0, 20, 1, 5, 1, 3, 0, 0);
		selected(R.id.zone_2, true);
		assertEquals(View.GONE, v(R.id.zone_3).getVisibility());
		assertNull(v(R.id.fader_button_front));
		tap(R.id.zone_front, 10, 53, 1, 1, 1, 0);
		answer(10, 54);
		selected(R.id.zone_front, true);
		unit.send(10, 52, 0, 0, 12, 12);
		shows(R.id.BalanceNo, "0");
		tap(R.id.loudonoff, 10, 51, 2, 0, 12, 12);
		answer(10, 52, 2, 0, 12, 12);
		selected(R.id.loudonoff, true);
		tap(R.id.loudonoff, 10, 51, 0, 0, 12, 12);
		answer(10, 52, 0, 0, 12, 12);
		selected(R.id.loudonoff, false);
		tap(R.id.balance_button_left, 10, 51, 0, 0, 11, 12);
		answer(10, 56, 11, 12);
		shows(R.id.BalanceNo, "1L");
	}

	@Test
	public void muteSendsAndUnitSetsIcon() throws Exception {
		open("MGH37BT", null, NO_2ZONE);
		answer(11, 6, 1, 6, 6, 6);
		tap(R.id.muteonoff, 10, 39, 1);
		answer(10, 40, 1);
		selected(R.id.muteonoff, true);
		tap(R.id.muteonoff, 10, 39, 0);
		answer(10, 40, 0);
		selected(R.id.muteonoff, false);
	}

	@Test
	public void cancelClosesAndAuxWorksAgain() throws Exception {
		open("MMC36BT", null, ALL);
		answer(11, 8, 0, 0, 1, 5, 1, 5, 0, 0);
		assertTrue(aux.touch_flag);
		v(R.id.cancel_button).performClick();
		assertTrue(spk.isFinishing());
		ctl.pause().stop().destroy();
		assertNull(Comm.getInstance().speaker_scr);
		assertFalse(aux.touch_flag);
		// the unit's tone report with no speaker screen open leaves the link working
		unit.send(10, 52, 1, 0, 12, 12);
		unit.send(10, 56, 12, 12);
		unit.send(10, 40, 1);
		assertTrue(HeadUnit.until(() -> Comm.getInstance().Volume_Mute));
		aux.findViewById(R.id.control_speaker).performClick();
		next(SpeakerSet.class);
	}
}
