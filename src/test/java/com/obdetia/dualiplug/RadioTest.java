/*
 * Exercises the radio screen against a connected head unit. radio opens it from the main menu,
 * checks the 4/17 {1} request and answers 4/18 with the weather flag, leaving the screen waiting
 * behind its progress dialog; fm1 then sends a 2/34 state so most jobs start from FM1 at 98.1 MHz
 * on preset 3. The controller, activity and main menu are fields set by radio, so it must run
 * first in each test. FM frequencies are tenths of a MHz (981 shows as "98.1") and AM ones are
 * kHz, sent as two-byte words, high byte first. Most jobs clear the log, tap, check the payload
 * sent, then send the unit's answer and wait for the dialog or touch_flag to clear.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** The radio screen against the stand-in unit, each job from a connected app in radio mode. */
public class RadioTest extends ConnectedTest {
	private ActivityController<RadioChannel> ctl;
	private RadioChannel r;
	private MainActivity main;

	/** Main menu, radio button, the unit's radio mode answer (weather band flag), radio screen. */
	private void radio(int weather) throws Exception {
		main = mainMenu("MGH37BT");
		main.findViewById(R.id.menu_button_1).performClick();
		assertArrayEquals(new byte[] {1}, sent(4, 17));
		unit.send(4, 18, weather);
		ctl = start(RadioChannel.class);
		r = ctl.get();
		assertTrue(r.mProgress.isShowing());
	}

	/**
	 * Six presets per band; the seek bars count from the band's low edge, so FM progress is freq -
	 * 875 and AM progress is freq - 550.
	 */
	private static final int[] FM = {875, 901, 981, 1061, 1079, 881};
	private static final int[] AM = {530, 600, 1000, 1400, 1710, 540};

	/** Payload: the bytes in head, then each word as two bytes, high first. */
	private static int[] frame(int[] head, int... words) {
		// For 981 the pair is 3 then 981, the same high-then-low pattern the tests write by hand
		// as 981 >> 8, 981.
		int[] p = java.util.Arrays.copyOf(head, head.length + 2 * words.length);
		for (int i = 0; i < words.length; i++) {
			p[head.length + 2 * i] = words[i] >> 8;
			p[head.length + 2 * i + 1] = words[i];
		}
		return p;
	}

	/** The unit's 2/34: band byte, frequency, preset number, preset count and list. */
	private void ps34(int band, int freq, int preset, int[] list) {
		// Band bytes seen here are 1 FM1, 2 FM2, 4 AM1, 5 AM2 and 8 weather; fm1's call sends {1,
		// 3, 981, 3, 6} followed by twelve preset bytes.
		unit.send(2, 34, frame(new int[] {band, freq >> 8, freq, preset, list.length}, list));
	}

	/** FM1 at 98.1 MHz on preset 3: the state each job starts from. */
	private void fm1() {
		ps34(1, 981, 3, FM);
		// The wait also needs the dialog that radio left open to be gone.
		until(() -> text(R.id.radio_bigfrequency).equals("98.1") && !showing());
	}

	private String text(int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private static final int[] PRESET = {R.id.fm_btn1, R.id.fm_btn2, R.id.fm_btn3, R.id.fm_btn4, R.id.fm_btn5, R.id.fm_btn6, R.id.fm_btn7};

	/** The first n preset buttons' texts, a selected one marked with *. */
	private String presets(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			View b = r.findViewById(PRESET[i]);
			s.append(((Button) b).getText()).append(b.isSelected() ? "* " : " ");
		}
		// trim drops the space after the last button.
		return s.toString().trim();
	}

	/** Clears the unit's log, runs the tap and returns the payload of the frame it sent. */
	private byte[] tap(Runnable tap, int group, int item) {
		unit.received.clear();
		tap.run();
		return sent(group, item);
	}

	private void click(int id) {
		r.findViewById(id).performClick();
	}

	private boolean showing() {
		// Null-safe, so it also works before the screen has made its dialog.
		return r.mProgress != null && r.mProgress.isShowing();
	}

	private void until(java.util.function.BooleanSupplier c) {
		assertTrue(HeadUnit.until(c));
	}

	@Test
	public void stateFromUnit() throws Exception {
		radio(0);
		fm1();
		assertEquals("FM1", text(R.id.radio_channel_button));
		assertEquals("MHz", text(R.id.radio_shz));
		// Preset number 3 marks the third button; 981 - 875 gives progress 106.
		assertEquals("87.5 90.1 98.1* 106.1 107.9 88.1", presets(6));
		assertEquals(981 - 875, ((SeekBar) r.findViewById(R.id.fmSeekBar)).getProgress());
		// 2/27 is band, frequency word and preset; preset 0 leaves every button unmarked although
		// the list stays.
		unit.send(2, 27, 2, 1001 >> 8, 1001, 0);
		until(() -> text(R.id.radio_bigfrequency).equals("100.1"));
		assertEquals("FM2", text(R.id.radio_channel_button));
		assertEquals("87.5 90.1 98.1 106.1 107.9 88.1", presets(6));
		// 2/4 is band, count and a new preset list, replacing the first and last entries.
		unit.send(2, 4, frame(new int[] {2, 6}, 881, 901, 981, 1061, 1079, 1003));
		until(() -> presets(6).equals("88.1 90.1 98.1 106.1 107.9 100.3"));
	}

	/** AM and weather layouts; a state without a preset list asks the unit again (2/26). */
	@Test
	public void amAndWeatherState() throws Exception {
		radio(1);
		// A 2/27 state without a list makes the screen ask for 2/26 {0} and keep the dialog up
		// until 2/34 arrives.
		unit.send(2, 27, 1, 981 >> 8, 981, 0);
		assertArrayEquals(new byte[] {0}, sent(2, 26));
		until(() -> text(R.id.radio_bigfrequency).equals("98.1") && showing());
		ps34(4, 1000, 3, AM);
		until(() -> text(R.id.radio_bigfrequency).equals("1000") && !showing());
		assertEquals("AM1", text(R.id.radio_channel_button));
		assertEquals("KHz", text(R.id.radio_shz));
		assertEquals("530 600 1000* 1400 1710 540", presets(6));
		// 1000 kHz on AM gives progress 1000 - 550 = 450.
		assertEquals(1000 - 550, ((SeekBar) r.findViewById(R.id.amSeekBar)).getProgress());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.radio_preset_set_4).getVisibility());
		// Weather channels go up by 0.025 MHz from 162.400: channel 2 shows 162.425 and channel 7
		// shows 162.550. The fourth preset row only shows on this band, for its seventh button.
		unit.send(2, 27, 8, 0, 0, 2);
		until(() -> text(R.id.radio_bigfrequency).equals("162.425") && !showing());
		assertEquals("WEATHER", text(R.id.radio_channel_button));
		assertEquals("MHz", text(R.id.radio_shz));
		assertEquals("WB1 WB2* WB3 WB4 WB5 WB6 WB7", presets(7));
		assertEquals(View.VISIBLE, r.findViewById(R.id.radio_preset_set_4).getVisibility());
	}

	@Test
	public void bandChange() throws Exception {
		radio(0);
		fm1();
		click(R.id.radio_band_button);
		ActivityController<BandOptionPopup> pop = start(BandOptionPopup.class);
		Button am1 = pop.get().findViewById(R.id.popup_button_option5);
		assertEquals("AM1", am1.getText().toString());
		// The AM1 option sends its band byte 4 and finishes the popup; the screen's dialog stays
		// until the unit's 2/2.
		assertArrayEquals(new byte[] {4}, tap(am1::performClick, 2, 1));
		assertTrue(pop.get().isFinishing());
		pop.pause().stop().destroy();
		assertTrue(showing());
		unit.send(2, 2);
		until(() -> !showing());
		ps34(4, 1000, 3, AM);
		until(() -> text(R.id.radio_channel_button).equals("AM1"));
		// The channel button steps AM1 to AM2, sending band byte 5.
		assertArrayEquals(new byte[] {5}, tap(() -> click(R.id.radio_channel_button), 2, 1));
		assertTrue(showing());
		unit.send(2, 2);
		ps34(5, 1000, 3, AM);
		until(() -> text(R.id.radio_channel_button).equals("AM2") && !showing());
	}

	/** Popup labels and band bytes with the weather band off and on; the cycle button's wrap. */
	@Test
	public void bandBytes() throws Exception {
		radio(0);
		fm1();
		// With the weather band off, option1 is hidden, option2 is FM1 and option6 is AM2; with it
		// on, option1 is FM1 and option6 is weather.
		assertArrayEquals(new byte[] {1}, choose(R.id.popup_button_option2, "FM1", View.INVISIBLE));
		assertArrayEquals(new byte[] {5}, choose(R.id.popup_button_option6, "AM2", View.INVISIBLE));
		// From AM2 the cycle wraps to FM1 while weather is off, goes to weather (8) once it is on,
		// and from weather back to FM1.
		assertArrayEquals(new byte[] {1}, cycleFrom(5));
		// A fresh 4/18 while on the radio screen turns the weather band on.
		unit.send(4, 18, 1);
		until(() -> Comm.getInstance().NS_WeatherBand_Flag);
		assertArrayEquals(new byte[] {1}, choose(R.id.popup_button_option1, "FM1", View.VISIBLE));
		assertArrayEquals(new byte[] {8}, choose(R.id.popup_button_option6, "WEATHER", View.VISIBLE));
		assertArrayEquals(new byte[] {8}, cycleFrom(5));
		assertArrayEquals(new byte[] {1}, cycleFrom(8));
	}

	/** Opens the band popup, checks option1's visibility and the label, taps it: the 2/1 payload. */
	private byte[] choose(int id, String label, int option1) {
		click(R.id.radio_band_button);
		ActivityController<BandOptionPopup> pop = start(BandOptionPopup.class);
		assertEquals(option1, pop.get().findViewById(R.id.popup_button_option1).getVisibility());
		Button b = pop.get().findViewById(id);
		assertEquals(label, b.getText().toString());
		byte[] sent = tap(b::performClick, 2, 1);
		pop.pause().stop().destroy();
		unit.send(2, 2);
		until(() -> !showing() && !r.touch_flag);
		return sent;
	}

	/** The unit reports band byte band; then the cycle button: the 2/1 payload. */
	private byte[] cycleFrom(int band) {
		unit.send(2, 27, band, 0, 0, 1);
		// The shared band field holds the band byte minus one, so band 5 waits for 4.
		until(() -> Comm.getInstance().NS_Freq_Current_Band == band - 1 && !showing());
		byte[] sent = tap(() -> click(R.id.radio_channel_button), 2, 1);
		unit.send(2, 2);
		until(() -> !showing() && !r.touch_flag);
		return sent;
	}

	/** Also where the locale writes a decimal comma. */
	@Test
	public void presetSelect() throws Exception {
		// Under the German locale the frequency must still read "90.1" with a point; the finally
		// restores the default so later tests are unaffected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			radio(0);
			fm1();
			// A preset select sends band then button number: FM1 button 2 gives {1, 2}, AM2 button
			// 5 {5, 5}, weather button 7 {8, 7}.
			assertArrayEquals(new byte[] {1, 2}, tap(() -> click(R.id.fm_btn2), 2, 5));
			unit.send(2, 6);
			until(() -> presets(6).equals("87.5 90.1* 98.1 106.1 107.9 88.1"));
			assertEquals("90.1", text(R.id.radio_bigfrequency));
			assertEquals(901 - 875, ((SeekBar) r.findViewById(R.id.fmSeekBar)).getProgress());
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Preset select on AM2 and on the weather band's seventh button. */
	@Test
	public void presetSelectAmAndWeather() throws Exception {
		radio(1);
		fm1();
		ps34(5, 1000, 3, AM);
		until(() -> text(R.id.radio_channel_button).equals("AM2"));
		assertArrayEquals(new byte[] {5, 5}, tap(() -> click(R.id.fm_btn5), 2, 5));
		unit.send(2, 6);
		until(() -> text(R.id.radio_bigfrequency).equals("1710"));
		assertEquals("530 600 1000 1400 1710* 540", presets(6));
		assertEquals(1710 - 550, ((SeekBar) r.findViewById(R.id.amSeekBar)).getProgress());
		unit.send(2, 27, 8, 0, 0, 1);
		until(() -> text(R.id.radio_bigfrequency).equals("162.400"));
		assertArrayEquals(new byte[] {8, 7}, tap(() -> click(R.id.fm_btn7), 2, 5));
		unit.send(2, 6);
		until(() -> text(R.id.radio_bigfrequency).equals("162.550"));
		assertTrue(r.findViewById(R.id.fm_btn7).isSelected());
	}

	@Test
	public void presetStore() throws Exception {
		radio(0);
		fm1();
		// A long click on the third button sends 2/35 {2}, one less than the select payload for
		// the same position.
		assertArrayEquals(new byte[] {2}, tap(() -> r.findViewById(R.id.fm_btn3).performLongClick(), 2, 35));
		assertTrue(showing());
		unit.send(2, 36);
		until(() -> !showing() && !r.touch_flag);
	}

	@Test
	public void tuneAndSeek() throws Exception {
		radio(0);
		fm1();
		// Seek next sends an empty 2/9; its 2/10 answer is band, preset, frequency word, and
		// preset 0 for 98.3 leaves no mark.
		assertEquals(0, tap(() -> click(R.id.control_next_button), 2, 9).length);
		unit.send(2, 10, 1, 0, 983 >> 8, 983);
		until(() -> text(R.id.radio_bigfrequency).equals("98.3") && !r.touch_flag);
		assertEquals("87.5 90.1 98.1 106.1 107.9 88.1", presets(6));
		tap(() -> click(R.id.control_prev_button), 2, 7);
		// The 2/8 answer names preset 3, so 98.1 gets its mark back.
		unit.send(2, 8, 1, 3, 981 >> 8, 981);
		until(() -> text(R.id.radio_bigfrequency).equals("98.1") && !r.touch_flag);
		assertEquals("87.5 90.1 98.1* 106.1 107.9 88.1", presets(6));
		tap(() -> r.findViewById(R.id.control_next_button).performLongClick(), 2, 19);
		assertTrue(showing());
		unit.send(2, 20, 1, 0, 1003 >> 8, 1003);
		until(() -> text(R.id.radio_bigfrequency).equals("100.3") && !showing());
		tap(() -> r.findViewById(R.id.control_prev_button).performLongClick(), 2, 17);
		assertTrue(showing());
		// A band byte of 4 in the answer also switches the screen to AM1 and kHz.
		unit.send(2, 18, 4, 0, 1010 >> 8, 1010);
		until(() -> text(R.id.radio_bigfrequency).equals("1010") && !showing());
		assertEquals("AM1 KHz", text(R.id.radio_channel_button) + " " + text(R.id.radio_shz));
	}

	@Test
	public void autoStoreAndPresetScan() throws Exception {
		radio(0);
		fm1();
		Button store = r.findViewById(R.id.option_autostore), scan = r.findViewById(R.id.option_preset);
		// Auto store (2/21, answer 2/22) and preset scan (2/23, answer 2/24) stay selected with
		// the dialog up until answered.
		tap(store::performClick, 2, 21);
		assertTrue(store.isSelected() && showing());
		unit.send(2, 22, 0);
		until(() -> !store.isSelected() && !showing());
		tap(scan::performClick, 2, 23);
		assertTrue(scan.isSelected() && showing() && Comm.getInstance().NS_RADIO_PRESET);
		unit.send(2, 24, 0);
		until(() -> !scan.isSelected() && !showing() && !Comm.getInstance().NS_RADIO_PRESET);
		// 2/38 sets the store and scan states straight from the unit, with no request.
		unit.send(2, 38, 1, 1, 0);
		until(() -> store.isSelected() && scan.isSelected() && Comm.getInstance().NS_RADIO_PRESET);
		unit.send(2, 38, 0, 0, 0);
		until(() -> !store.isSelected() && !scan.isSelected());
	}

	@Test
	public void volumeAndMute() throws Exception {
		radio(0);
		fm1();
		SeekBar bar = r.findViewById(R.id.VolumnSeekBar);
		View down = r.findViewById(R.id.volume_button_down);
		// 11/10 is mute flag, volume and maximum, so the bar shows 20 of 46 and mute 1 swaps the
		// down button's icon.
		unit.send(11, 10, 0, 20, 46);
		until(() -> bar.getProgress() == 20 && bar.getMax() == 46);
		assertEquals(R.drawable.volumn_down1, shadowOf(down.getBackground()).getCreatedFromResId());
		// Taps send 10/43 with the new volume as a word: 21 up, then back to 20; a hold on down
		// sends 10/39 {1}.
		assertArrayEquals(new byte[] {0, 21}, tap(() -> click(R.id.volume_button_up), 10, 43));
		assertArrayEquals(new byte[] {0, 20}, tap(down::performClick, 10, 43));
		assertArrayEquals(new byte[] {1}, tap(down::performLongClick, 10, 39));
		unit.send(11, 10, 1, 20, 46);
		until(() -> shadowOf(down.getBackground()).getCreatedFromResId() == R.drawable.volumn_mute1);
	}

	/** Leaving before the unit tells its band state ends the wait and its dialog. */
	@Test
	public void leavingWhileWaiting() throws Exception {
		radio(0);
		click(R.id.home_button);
		// The dialog from radio is still up, since no band state was sent; destroying the screen
		// must close it.
		ctl.pause().stop().destroy();
		assertFalse(showing());
	}

	@Test
	public void otherButtons() throws Exception {
		radio(0);
		fm1();
		assertEquals(0, tap(() -> click(R.id.camera_button), 10, 87).length);
		click(R.id.control_power_button);
		start(PowerOptionPopup.class).pause().stop().destroy();
		// Closing the power popup without a choice must leave the screen taking taps.
		assertFalse(r.touch_flag);
		click(R.id.control_speaker);
		assertEquals(SpeakerSet.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		unit.received.clear();
		click(R.id.home_button);
		assertTrue(r.isFinishing());
		ctl.pause().stop().destroy();
		// Home ends radio mode with 4/17 {0} and clears the shared screen reference.
		assertArrayEquals(new byte[] {0}, sent(4, 17));
		assertEquals(null, Comm.getInstance().pop_RadioChannel);
		assertTrue(main.findViewById(R.id.menu_button_1).isSelected());
		// A tune answer with the radio screen closed leaves the link reading.
		unit.send(2, 10, 1, 0, 983 >> 8, 983);
		// 4/40 {1} is the unit's aux mode answer, the same one PowerTest sends after the aux
		// button.
		unit.send(4, 40, 1);
		until(() -> main.findViewById(R.id.menu_button_7).isSelected());
	}
}
