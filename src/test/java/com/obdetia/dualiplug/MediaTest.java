package com.obdetia.dualiplug;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.Layout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import headunit.HeadUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** What the media screens (USB list, iPod, Bluetooth audio) share: opening one and its common buttons. */
public abstract class MediaTest extends ConnectedTest {
	/** The media screen the test opened. */
	private Activity media;

	/** Taps a main-menu button, answers with the mode frame 4/modeCmd {payload} and opens the screen. */
	protected <T extends Activity> ActivityController<T> mode(int button, int modeCmd, int payload, Class<T> screen)
			throws Exception {
		MainActivity main = mainMenu("MGH37BT");
		main.findViewById(button).performClick();
		unit.send(4, modeCmd, payload);
		ActivityController<T> opened = start(screen);
		media = opened.get();
		return opened;
	}

	/** The screen has finished itself; the system destroys it. */
	protected static void close(ActivityController<?> screen) {
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	protected static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The resource a view's background was made from. */
	protected static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * At 320 dp and at 360 dp width, each of those views shows its text whole, on one line and
	 * inside its row.
	 */
	protected static void showsWhole(Activity a, int... ids) {
		View page = a.findViewById(android.R.id.content);
		float density = a.getResources().getDisplayMetrics().density;
		for (int dp : new int[] {320, 360}) {
			int width = (int) (dp * density), height = (int) (640 * density);
			page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, width, height);
			for (int id : ids) {
				TextView v = a.findViewById(id);
				Layout text = v.getLayout();
				String what = v.getText() + " at " + dp + " dp";
				assertEquals(what, 1, text.getLineCount());
				assertTrue(what, text.getLineWidth(0) <= v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight());
				assertTrue(what, v.getLeft() >= 0 && v.getRight() <= ((View) v.getParent()).getWidth());
			}
		}
	}

	/** The unit's 3/24: title, artist and album in 32-byte fields. */
	protected void track(Activity a) {
		byte[] text = new byte[96];
		System.arraycopy("Song".getBytes(), 0, text, 0, 4);
		System.arraycopy("Singer".getBytes(), 0, text, 32, 6);
		System.arraycopy("Record".getBytes(), 0, text, 64, 6);
		unit.send(3, 24, text);
		assertTrue(HeadUnit.until(() -> text(a, R.id.song_name).trim().equals("Song")));
		assertEquals("Singer / Record", text(a, R.id.album_artist_name).replace("\0", ""));
	}

	/**
	 * The unit's 3/26: 3:30 long, at 0:10, in folder 1 of 3 files and 2 sub-folders; file fileNo playing
	 * at list row listRow.
	 */
	protected void playing(int fileNo, int listRow) {
		unit.send(3, 26, 0, 3, 30, 0, 0, 10, 0, 1, 0, fileNo, 0, 3, 0, 2, 0, 3, 0, listRow, 0, 0, 0, 0);
	}

	/** True while the media screen's latest progress dialog shows (old screens' timers may open theirs). */
	protected boolean spinner() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (((ContextWrapper) shown.get(i).getContext()).getBaseContext() == media) return shown.get(i).isShowing();
		}
		return false;
	}

	protected void tap(Activity a, int id) {
		unit.received.clear();
		a.findViewById(id).performClick();
	}

	protected void hold(Activity a, int id) {
		unit.received.clear();
		a.findViewById(id).performLongClick();
	}

	/** Waits for the frame group/item with that payload. */
	protected void expect(int group, int item, int... payload) {
		byte[] want = new byte[payload.length];
		for (int i = 0; i < want.length; i++) want[i] = (byte) payload[i];
		assertTrue("not sent: " + group + "/" + item + " " + Arrays.toString(want),
				HeadUnit.until(() -> Arrays.equals(unit.last(group, item), want)));
	}

	/** Intro tapped twice: the second tap, while the first waits, sends nothing (the volume frame after it shows it). */
	protected void introTwice(Activity a) {
		tap(a, R.id.option_button_3);
		a.findViewById(R.id.option_button_3).performClick();
		a.findViewById(R.id.volume_button_up).performClick();
		sent(10, 43);
		assertArrayEquals(new byte[] {2, 1}, unit.last(10, 81));
	}

	/** The unit answers a transport request; the screen's spinner closes and it takes taps again. */
	protected void answer(int cmd) {
		unit.send(10, cmd);
		assertTrue(HeadUnit.until(() -> !spinner()));
	}

	/**
	 * Volume and mute, camera, power and speaker, then home, which must send the mode's off request
	 * 4/offItem {0}.
	 */
	protected void controls(ActivityController<?> screen, int home, int offItem) {
		Activity a = screen.get();
		SeekBar bar = a.findViewById(R.id.VolumnSeekBar);
		unit.send(11, 10, 0, 20, 40);
		assertTrue(HeadUnit.until(() -> bar.getProgress() == 20 && bar.getMax() == 40));
		tap(a, R.id.volume_button_up);
		expect(10, 43, 0, 21);
		tap(a, R.id.volume_button_down);
		expect(10, 43, 0, 20);
		hold(a, R.id.volume_button_down);
		expect(10, 39, 1);
		unit.send(10, 40, 1);
		assertTrue(HeadUnit.until(() -> bg(a.findViewById(R.id.volume_button_down)) == R.drawable.volumn_mute1));
		tap(a, R.id.camera_button);
		expect(10, 87);
		hold(a, home);
		expect(10, 87);
		a.findViewById(R.id.control_power_button).performClick();
		ActivityController<PowerOptionPopup> power = start(PowerOptionPopup.class);
		power.get().findViewById(R.id.popup_button_cancel).performClick();
		close(power);
		a.findViewById(R.id.control_speaker).performClick();
		assertEquals(SpeakerSet.class.getName(), started());
		tap(a, home);
		close(screen);
		expect(4, offItem, 0);
	}
}
