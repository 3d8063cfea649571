/*
 * Drives the USB music list screen through a connected head unit. Each test opens the screen with
 * usb, which sets the controller, activity and list view that every other helper reads, so it must
 * run first. The tests then feed the unit's folder (3/14), entry (3/2), track and status frames
 * and check the rows, icons, texts and the frames the screen sends back. Row helpers build a fresh
 * view from the adapter on every read, so checks see the adapter's current data. Each tap first
 * clears the unit's received log, so expect and last only see frames caused by that tap.
 */
package com.obdetia.dualiplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import headunit.HeadUnit;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class MusicListTest extends MediaTest {
	private ActivityController<MusicList> screen;
	private MusicList m;
	private ListView list;

	/** Opens the USB screen; the 4/22 payload's high nibble is the unit's parallel mode. */
	private void usb(int modePayload) throws Exception {
		// A payload of 1 has high nibble 0, the plain mode most tests use; transport passes 0x11,
		// whose high nibble 1 selects parallel mode.
		screen = mode(R.id.menu_button_3, 22, modePayload, MusicList.class);
		m = screen.get();
		list = m.findViewById(R.id.listView);
	}

	/** The unit's 3/14 for a folder with that many files and sub-folders, nothing playing. */
	private void dir(int folder, int files, int subs) {
		// Each count goes as the low byte of a two-byte word whose high byte is zero, so folder,
		// files and subs must stay under 256.
		unit.send(3, 14, 0, folder, 0, 0, 0, files, 0, subs, 0, 3, 0xff, 0xff);
	}

	/**
	 * Payload is type, a zero byte, index, then the title's bytes; for example entry(3, 2,
	 * "two.mp3") sends {3, 0, 2, 't', 'w', 'o', ...}. Only title.length() bytes are copied, so
	 * titles must be single-byte characters to arrive whole.
	 */
	private void entry(int type, int index, String title) {
		byte[] p = new byte[3 + title.length()];
		p[0] = (byte) type;
		p[2] = (byte) index;
		System.arraycopy(title.getBytes(), 0, p, 3, title.length());
		unit.send(3, 2, p);
	}

	/** The root folder: its entry, 2 sub-folders, 3 music files. */
	private void root() {
		dir(1, 3, 2);
		entry(0, 1, "USB");
		entry(2, 2, "Rock");
		entry(2, 3, "Jazz");
		entry(3, 1, "one.mp3");
		entry(3, 2, "two.mp3");
		entry(3, 3, "three.mp3");
		// 1 root entry + 2 sub-folders + 3 files gives the 6 rows; the spinner must also be gone
		// before rows are read.
		assertTrue(HeadUnit.until(() -> list.getCount() == 6 && !spinner()));
	}

	private View row(int i) {
		// Passing null as the recycled view forces a new row, which reflects the adapter's data
		// even for rows that are off screen.
		return list.getAdapter().getView(i, null, list);
	}

	private String title(int i) {
		return ((TextView) row(i).findViewById(R.id.MusicTitle)).getText().toString();
	}

	private int icon(int i) {
		return bg(row(i).findViewById(R.id.img));
	}

	private void tapRow(int i) {
		unit.received.clear();
		// The position and id are both i, matching how the screen's row click is driven here.
		list.performItemClick(row(i), i, i);
	}

	@Test
	public void folderListing() throws Exception {
		usb(1);
		// Opening the screen sends both requests and keeps the spinner up until the listing
		// arrives.
		expect(3, 11, 0);
		expect(11, 9, 0);
		assertTrue(spinner());
		root();
		String[] titles = {"USB", "Rock", "Jazz", "one.mp3", "two.mp3", "three.mp3"};
		// Root entry (type 0) and folders (type 2) share the root icon; files (type 3) show the
		// music icon.
		int[] icons = {R.drawable.button_icon_root_normal, R.drawable.button_icon_root_normal,
				R.drawable.button_icon_root_normal, R.drawable.media_icon_music, R.drawable.media_icon_music,
				R.drawable.media_icon_music};
		for (int i = 0; i < 6; i++) {
			assertEquals(titles[i], title(i));
			assertEquals(icons[i], icon(i));
		}
	}

	@Test
	public void subFolderAndBack() throws Exception {
		usb(1);
		root();
		tapRow(1);
		// Row 1 is "Rock", entry type 2 with index 2, so the request carries type, a zero byte and
		// the index: {2, 0, 2}.
		expect(3, 3, 2, 0, 2);
		assertTrue(spinner());
		// While the folder loads, a second row tap is dropped (the volume frame after it shows that
		// nothing went out before it).
		tapRow(2);
		m.findViewById(R.id.volume_button_up).performClick();
		expect(10, 43, 0, 1);
		assertEquals(null, unit.last(3, 3));
		// A sub-folder of 2 files and no sub-folders lists as 4 rows: the root entry, "..", and
		// the 2 files.
		dir(2, 2, 0);
		entry(0, 1, "USB");
		entry(1, 1, "..");
		entry(3, 4, "four.mp3");
		entry(3, 5, "five.mp3");
		assertTrue(HeadUnit.until(() -> list.getCount() == 4 && !spinner()));
		assertEquals("..", title(1));
		assertEquals(R.drawable.button_icon_return_normal, icon(1));
		assertEquals("five.mp3", title(3));
		tapRow(1);
		// ".." is type 1, index 1, so going back sends {1, 0, 1}.
		expect(3, 3, 1, 0, 1);
		root();
		assertEquals("Rock", title(1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void playFile() throws Exception {
		usb(1);
		root();
		tapRow(4);
		// Row 4 is "two.mp3", type 3 with index 2.
		expect(3, 3, 3, 0, 2);
		track(m);
		// File 2 at list row 4 is the same two.mp3, so that row must take the playing animation.
		playing(2, 4);
		assertTrue(HeadUnit.until(() -> icon(4) == R.drawable.play_anim && !spinner()));
		View row = row(4);
		AnimationDrawable anim = (AnimationDrawable) row.findViewById(R.id.img).getBackground();
		assertTrue(anim.isRunning());
		assertEquals(R.color.list_view_select_bg, bg(row.findViewById(R.id.backImg)));
		assertEquals(m.getColor(R.color.list_view_select_text),
				((TextView) row.findViewById(R.id.MusicTitle)).getCurrentTextColor());
		assertEquals("Song", text(m, R.id.song_name).trim());
		assertEquals("Singer / Record", text(m, R.id.album_artist_name).replace("\0", ""));
		// A 3:30 track at 0:10 leaves 3:20, shown as "00:03:20"; the count reads file 2 of 3 as
		// "2/3".
		assertEquals("00:00:10", text(m, R.id.playing_time));
		assertEquals("00:03:20", text(m, R.id.remain_time));
		assertEquals("2/3", text(m, R.id.file_count));
		showsWhole(m, R.id.option_button_1, R.id.option_button_2, R.id.option_button_3, R.id.folder_button,
				R.id.file_count);
		assertEquals(R.drawable.control_icon_pause_normal, bg(m.findViewById(R.id.control_play)));
		// Moving play to file 3 on row 5 must reset row 4 to the music icon and the normal text
		// colour.
		playing(3, 5);
		assertTrue(HeadUnit.until(() -> icon(5) == R.drawable.play_anim));
		assertEquals(R.drawable.media_icon_music, icon(4));
		assertEquals(m.getColor(R.color.list_view_normal_text),
				((TextView) row(4).findViewById(R.id.MusicTitle)).getCurrentTextColor());
		assertEquals("3/3", text(m, R.id.file_count));
	}

	@Test
	public void transport() throws Exception {
		usb(0x11);
		// The unit's 3/22 closes the opening spinner (and stops its timer).
		unit.send(3, 22, 0, 3, 0, 0, 0);
		assertTrue(HeadUnit.until(() -> !spinner()));
		// In parallel mode a play tap sends 10/65, where plain mode (commonControls) sends 10/67.
		tap(m, R.id.control_play);
		expect(10, 65);
		// Busy until the unit answers: next is dropped (the volume frame after it shows that
		// nothing went out before it).
		tap(m, R.id.control_next_button);
		m.findViewById(R.id.volume_button_up).performClick();
		expect(10, 43, 0, 1);
		assertEquals(null, unit.last(10, 71));
		// Every transport request item n is answered with n+1, which closes the spinner.
		answer(66);
		unit.send(10, 84, 0);
		assertTrue(HeadUnit.until(() -> bg(m.findViewById(R.id.control_play)) == R.drawable.control_icon_pause_normal));
		tap(m, R.id.control_play);
		expect(10, 67);
		answer(68);
		tap(m, R.id.control_next_button);
		expect(10, 71);
		answer(72);
		tap(m, R.id.control_prev_button);
		expect(10, 69);
		answer(70);
		// After a hold of next or prev, a tap on play or next sends 10/77 instead of its usual
		// item; the check that follows shows no 10/71 went out.
		hold(m, R.id.control_next_button);
		expect(10, 73);
		answer(74);
		tap(m, R.id.control_play);
		expect(10, 77);
		answer(78);
		hold(m, R.id.control_prev_button);
		expect(10, 75);
		answer(76);
		tap(m, R.id.control_next_button);
		expect(10, 77);
		assertEquals(null, unit.last(10, 71));
		answer(78);
		unit.send(10, 84, 1);
		assertTrue(HeadUnit.until(() -> bg(m.findViewById(R.id.control_play)) == R.drawable.control_icon_play_normal));
	}

	@Test
	public void repeatRandomIntro() throws Exception {
		usb(1);
		tap(m, R.id.option_button_1);
		ActivityController<RepeatOption> popup = start(RepeatOption.class);
		assertEquals("Repeat Folder", text(popup.get(), R.id.popup_button_option2));
		tap(popup.get(), R.id.popup_button_option3);
		// The 10/81 payload is the option (0 repeat, 1 random, 2 intro as in introTwice) then the
		// choice; Repeat All is 2.
		expect(10, 81, 0, 2);
		assertEquals("Repeat All", text(m, R.id.option_button_1));
		close(popup);
		tap(m, R.id.option_button_2);
		ActivityController<RandomOption> random = start(RandomOption.class);
		tap(random.get(), R.id.popup_button_option2);
		expect(10, 81, 1, 1);
		assertEquals("Random Folder", text(m, R.id.option_button_2));
		assertEquals("Intro Off", text(m, R.id.option_button_3));
		close(random);
		// Cancel on either popup leaves the option buttons working.
		tap(m, R.id.option_button_1);
		popup = start(RepeatOption.class);
		tap(popup.get(), R.id.popup_button_cancel);
		close(popup);
		tap(m, R.id.option_button_2);
		random = start(RandomOption.class);
		tap(random.get(), R.id.popup_button_cancel);
		close(random);
		tap(m, R.id.option_button_1);
		popup = start(RepeatOption.class);
		tap(popup.get(), R.id.popup_button_cancel);
		close(popup);
		introTwice(m);
		// 10/82 carries repeat, random and intro states in that order: repeat 1 is Folder, random
		// 2 is All, intro 1 is All.
		unit.send(10, 82, 1, 2, 1);
		assertTrue(HeadUnit.until(() -> text(m, R.id.option_button_3).equals("Intro All") && !spinner()));
		assertEquals("Repeat Folder", text(m, R.id.option_button_1));
		assertEquals("Random All", text(m, R.id.option_button_2));
	}

	@Test
	public void changedEntry() throws Exception {
		usb(1);
		root();
		// 3/28 renames by type and index: {3, 0, 2, "new"} hits file index 2 on row 4, and {2, 0,
		// 3, "Blues"} hits folder index 3 on row 2.
		unit.send(3, 28, 3, 0, 2, 'n', 'e', 'w');
		assertTrue(HeadUnit.until(() -> title(4).equals("new")));
		assertEquals("Rock", title(1));
		unit.send(3, 28, 2, 0, 3, 'B', 'l', 'u', 'e', 's');
		assertTrue(HeadUnit.until(() -> title(2).equals("Blues")));
		assertEquals("three.mp3", title(5));
	}

	@Test
	public void commonControls() throws Exception {
		usb(1);
		// Not in parallel mode, play always sends pause.
		tap(m, R.id.control_play);
		expect(10, 67);
		answer(68);
		// The screen was opened by 4/22, so home must end the mode with 4/21 {0}.
		controls(screen, R.id.musiclist_home_button, 21);
	}
}
