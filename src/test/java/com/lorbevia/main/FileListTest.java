/*
 * Drives the file list screen by entering it from the list screen's buttons, then reads what the
 * adapter of its ExpandableListView shows. Each test empties the card's DCIM folder, points the
 * "savepath" preference at it, writes dated files there and opens the screen. shown() collects the
 * groups by date text, and row() finds a row's on-screen view so that clicks go through the list's
 * own listeners.
 */
package com.lorbevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The file list, entered from the list screen's Photo (index 1) or Video (index 2). */
@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Taken once when the class loads, so offsets of whole days from it always land on distinct
	 * calendar dates.
	 */
	static final long TODAY = System.currentTimeMillis();

	Lw_ListView_Interface screen;
	ExpandableListView list;

	@Before
	public void cards() throws Exception {
		OperatingTest.cards(100);
		// commit() writes synchronously, so the screen opened next already reads this folder.
		RuntimeEnvironment.getApplication().getSharedPreferences("savepath", 0).edit()
				.putString("savepath", OperatingTest.CARD + "/DCIM/").commit();
	}

	static File file(File folder, String name, long modified) throws Exception {
		File file = new File(folder, name);
		// 2048 zero bytes make every file show as "2.0 KB"; the modification time set next decides
		// its day group.
		java.nio.file.Files.write(file.toPath(), new byte[2048]);
		file.setLastModified(modified);
		return file;
	}

	void open(int index) {
		Lw_List_Interface from = Robolectric.buildActivity(Lw_List_Interface.class).setup().get();
		// The started intent carries the index, 1 for photos and 2 for videos, that selects which
		// files are listed.
		from.findViewById(index == 1 ? R.id.lw_list_photo : R.id.lw_list_video).performClick();
		screen = Robolectric.buildActivity(Lw_ListView_Interface.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		list = screen.findViewById(R.id.list);
		// Runs the work posted to the main looper, so the list is filled before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Each group's date with its file names. */
	Map<String, List<String>> shown() {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Map<String, List<String>> groups = new HashMap<>();
		// Keyed by the group's date text, so the checks do not depend on the order of the groups.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			assertTrue(list.isGroupExpanded(g));
			View row = adapter.getGroupView(g, true, null, list);
			List<String> names = new ArrayList<>();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				names.add(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.name))
						.getText().toString());
			}
			assertEquals(String.valueOf(names.size()), ((TextView) row.findViewById(R.id.gcount)).getText());
			groups.put(((TextView) row.findViewById(R.id.gdate)).getText().toString(), names);
		}
		return groups;
	}

	/** The row view of file c of group g, as the list shows it. */
	View row(int g, int c) {
		// A negative c asks for the group row. The flat position, minus the first visible one,
		// indexes the list's child views, so the row must be on screen.
		int flat = list.getFlatListPosition(c < 0 ? ExpandableListView.getPackedPositionForGroup(g)
				: ExpandableListView.getPackedPositionForChild(g, c));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	@Test
	public void listsTheRightFilesGroupedByDay() throws Exception {
		file(OperatingTest.DCIM, "IMG_1.png", TODAY);
		file(OperatingTest.DCIM, "IMG_2.jpg", TODAY);
		file(OperatingTest.DCIM, "IMG_3.png", TODAY - 2 * DAY);
		// IMG_4.txt, photo.png and Media_1.avi are expected to stay out of the photo list. That
		// leaves IMG_1.png and IMG_2.jpg for today and IMG_3.png two days back.
		file(OperatingTest.DCIM, "IMG_4.txt", TODAY);
		file(OperatingTest.DCIM, "photo.png", TODAY);
		file(OperatingTest.DCIM, "Media_1.avi", TODAY);
		open(1);
		Map<String, List<String>> groups = shown();
		assertEquals(2, groups.size());
		// java.sql.Date prints yyyy-MM-dd, the same form the group labels use.
		assertEquals(2, groups.get(new Date(TODAY).toString()).size());
		assertTrue(groups.get(new Date(TODAY).toString()).containsAll(List.of("IMG_1.png", "IMG_2.jpg")));
		assertEquals(List.of("IMG_3.png"), groups.get(new Date(TODAY - 2 * DAY).toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.notice).getVisibility());
		// This is the first child of whichever group comes first; every file is 2048 bytes, so the
		// size check holds for any of them.
		View child = row(0, 0);
		assertEquals("2.0 KB", ((TextView) child.findViewById(R.id.size)).getText().toString());
		// The row's yyyy-MM-dd HH:mm text must begin with its group's label, so the row and its
		// group agree on the day.
		assertTrue(((TextView) child.findViewById(R.id.date)).getText().toString().startsWith(
				list.getExpandableListAdapter().getGroup(0).toString()));

		open(2);
		assertEquals(Map.of(new Date(TODAY).toString(), List.of("Media_1.avi")), shown());
	}

	@Test
	public void emptyFolderShowsTheNotice() {
		open(2);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notice).getVisibility());
	}

	@Test
	public void tappingAFileOpensItWithItsType() throws Exception {
		File video = file(OperatingTest.DCIM, "Media_1.avi", TODAY);
		open(2);
		// Flat position 1 is the first child, just below the group row at 0.
		list.performItemClick(row(0, 0), 1, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(video), intent.getData());
		assertEquals("video/*", intent.getType());
	}

	@Test
	public void longPressDeletesAFileOnlyWhenConfirmed() throws Exception {
		File first = file(OperatingTest.DCIM, "IMG_1.png", TODAY);
		File second = file(OperatingTest.DCIM, "IMG_2.png", TODAY - 3 * DAY);
		open(1);
		ExpandableListView.OnItemLongClickListener press = list.getOnItemLongClickListener();
		// A long-press on a group row must not ask for confirmation.
		press.onItemLongClick(list, row(0, -1), 0, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		press.onItemLongClick(list, row(0, 0), 1, 0);
		// The negative button is expected to keep the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(first.exists() && second.exists());
		assertEquals(2, shown().size());

		// Each file is alone in its day, so each confirmed delete removes one group: two groups,
		// then one, then none.
		for (int left = 1; left >= 0; left--) {
			File gone = (File) list.getExpandableListAdapter().getChild(0, 0);
			press.onItemLongClick(list, row(0, 0), 1, 0);
			// The neutral button confirms the delete, and idling lets the list refresh.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(gone.exists());
			assertEquals(left, shown().size());
		}
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notice).getVisibility());
	}

	@Test
	public void pickerChoosesTheSecondCardAndIsHiddenWithOne() throws Exception {
		File card1 = new File(OperatingTest.CARD.getParentFile(), "SD1");
		// Only SD1's DCIM folder is removed and SD1 itself stays, so the picker is expected to
		// list it and to recreate the folder when it is chosen.
		new File(card1, "DCIM").delete();
		file(OperatingTest.DCIM, "IMG_1.png", TODAY);
		open(1);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		Spinner picker = screen.findViewById(R.id.path_select_spinner);
		assertEquals(View.VISIBLE, picker.getVisibility());
		assertEquals(2, picker.getCount());
		assertEquals("SD1/DCIM", picker.getItemAtPosition(1));
		picker.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(card1 + "/DCIM/", screen.getSharedPreferences("savepath", 0).getString("savepath", ""));
		assertTrue(new File(card1, "DCIM").isDirectory());
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notice).getVisibility());

		new File(card1, "DCIM").delete();
		// With SD1 gone only one card remains, and the picker and its notice are expected to hide.
		card1.delete();
		try {
			open(1);
			assertEquals(View.GONE, screen.findViewById(R.id.path_select_spinner).getVisibility());
			assertEquals(View.GONE, screen.findViewById(R.id.path_select_notice).getVisibility());
		} finally {
			// Recreates SD1 even if an assert fails.
			card1.mkdirs();
		}
	}

	@Test
	public void backOpensTheListScreen() {
		open(1);
		ScreensTest.back(screen);
		assertTrue(screen.isFinishing());
		assertEquals(Lw_List_Interface.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
