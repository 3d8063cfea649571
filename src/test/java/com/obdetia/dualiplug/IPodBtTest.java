/*
 * Checks the iPod and Bluetooth playback screens using MediaTest's helpers: each button's request
 * item, and the answer item one higher that the unit sends back. The iPod test also goes through
 * the repeat and random popups, reads the option labels from the unit's 10/82 report, and checks
 * that destroying the screen while a request waits also removes the spinner.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class IPodBtTest extends MediaTest {

	/**
	 * 36 and 34 are the mode answers that MainMenuTest sends for iPod and Bluetooth.
	 */
	private ActivityController<IPodScreen> ipod() throws Exception {
		return mode(R.id.menu_button_5, 36, 1, IPodScreen.class);
	}

	private ActivityController<BTModeScr> bluetooth() throws Exception {
		return mode(R.id.menu_button_4, 34, 1, BTModeScr.class);
	}

	private int playIcon(Activity a) {
		return bg(a.findViewById(R.id.control_play));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iPodScreen() throws Exception {
		ActivityController<IPodScreen> ipod = ipod();
		IPodScreen a = ipod.get();
		track(a);
		// The times are shown as hh:mm:ss, played and remaining.
		unit.send(3, 12, 0, 3, 30, 0, 0, 10, 0, 3, 20);
		assertTrue(HeadUnit.until(() -> text(a, R.id.playing_time).equals("00:00:10")));
		assertEquals("00:03:20", text(a, R.id.remain_time));
		// Play/pause always sends pause; the icon flips at once.
		tap(a, R.id.control_play);
		expect(10, 67);
		assertEquals(R.drawable.control_icon_pause_normal, playIcon(a));
		answer(68);
		tap(a, R.id.control_next_button);
		expect(10, 71);
		answer(72);
		tap(a, R.id.control_prev_button);
		expect(10, 69);
		answer(70);
		hold(a, R.id.control_next_button);
		expect(10, 73);
		answer(74);
		// After a long press starts FF, a tap sends 10/77 to end it; a tap on play after REW does
		// the same.
		tap(a, R.id.control_next_button);
		expect(10, 77);
		answer(78);
		hold(a, R.id.control_prev_button);
		expect(10, 75);
		answer(76);
		tap(a, R.id.control_play);
		expect(10, 77);
		answer(78);

		tap(a, R.id.option_button_1);
		ActivityController<RepeatOption> repeat = start(RepeatOption.class);
		// The iPod repeat popup hides its first option.
		assertEquals(View.INVISIBLE, repeat.get().findViewById(R.id.popup_button_option1).getVisibility());
		tap(repeat.get(), R.id.popup_button_option2);
		// Repeat Song sends 10/81 with 0, 0 and the third repeat option sends 0, 2; Random Album
		// sends 1, 1.
		expect(10, 81, 0, 0);
		assertEquals("Repeat Song", text(a, R.id.option_button_1));
		close(repeat);
		tap(a, R.id.option_button_1);
		repeat = start(RepeatOption.class);
		tap(repeat.get(), R.id.popup_button_option3);
		expect(10, 81, 0, 2);
		close(repeat);
		tap(a, R.id.option_button_2);
		ActivityController<RandomOption> random = start(RandomOption.class);
		assertEquals("Random Album", text(random.get(), R.id.popup_button_option2));
		tap(random.get(), R.id.popup_button_option2);
		expect(10, 81, 1, 1);
		assertEquals("Random Album", text(a, R.id.option_button_2));
		close(random);
		introTwice(a);
		// The unit's 10/82 report sets all three option labels at once and ends the wait.
		unit.send(10, 82, 2, 2, 1);
		assertTrue(HeadUnit.until(() -> text(a, R.id.option_button_3).equals("Intro All") && !spinner()));
		assertEquals("Repeat All", text(a, R.id.option_button_1));
		assertEquals("Random All", text(a, R.id.option_button_2));
		playing(2, 2);
		assertTrue(HeadUnit.until(() -> text(a, R.id.file_count).endsWith("/3")));
		showsWhole(a, R.id.option_button_1, R.id.option_button_2, R.id.option_button_3, R.id.file_count);
		// Destroyed while a request waits: its dialog goes too.
		tap(a, R.id.control_next_button);
		assertTrue(spinner());
		// Destroying the screen while the next request waits dismisses its spinner.
		ipod.pause().stop().destroy();
		assertFalse(spinner());
	}

	@Test
	public void iPodControls() throws Exception {
		controls(ipod(), R.id.musiclist_home_button, 35);
	}

	@Test
	public void bluetoothScreen() throws Exception {
		BTModeScr a = bluetooth().get();
		track(a);
		// On Bluetooth, play toggles: first 10/65 with the pause icon, then 10/67 with the play
		// icon.
		tap(a, R.id.control_play);
		expect(10, 65);
		assertEquals(R.drawable.control_icon_pause_normal, playIcon(a));
		answer(66);
		tap(a, R.id.control_play);
		expect(10, 67);
		assertEquals(R.drawable.control_icon_play_normal, playIcon(a));
		answer(68);
		tap(a, R.id.control_next_button);
		expect(10, 71);
		answer(72);
		tap(a, R.id.control_prev_button);
		expect(10, 69);
		answer(70);
		// A second long press ends FF or REW.
		hold(a, R.id.control_next_button);
		expect(10, 73);
		answer(74);
		hold(a, R.id.control_next_button);
		expect(10, 77);
		answer(78);
		hold(a, R.id.control_prev_button);
		expect(10, 75);
		answer(76);
		hold(a, R.id.control_prev_button);
		expect(10, 77);
		answer(78);
		// The unit's own 10/84 with 0 switches the icon to pause without any tap.
		unit.send(10, 84, 0);
		assertTrue(HeadUnit.until(() -> playIcon(a) == R.drawable.control_icon_pause_normal));
	}

	@Test
	public void bluetoothControls() throws Exception {
		controls(bluetooth(), R.id.home_button, 33);
	}
}
