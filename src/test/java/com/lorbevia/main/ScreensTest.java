/*
 * Opens each simple screen directly with an "index" extra and checks its layout and where its back
 * icon, back key and buttons lead. assertOpened reads the next started activity from the screen's
 * shadow, which consumes it, so it is called once per started activity. back() calls onKeyDown
 * directly instead of dispatching a key event.
 */
package com.lorbevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** Home, info, list, operator-info and settings screens: their layout and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static <T extends Activity> T open(Class<T> cls, int index) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("index", index);
		// setup() runs create, start and resume, so the layout and listeners are ready when the
		// test clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Asserts that the activity finished and started cls, with the given "index" extra or none. */
	static Intent assertOpened(Activity from, Class<?> cls) {
		assertTrue(from.isFinishing());
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static void back(Activity activity) {
		// Only a key-down is sent; the screens are expected to act on it without a key-up.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeOpensFullScreenTurnsWifiOnAndSavesIndex() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is turned off first, so the check below shows the home screen turning it back on.
		wifi.setWifiEnabled(false);
		Lw_Bluelover_V1Activity home = open(Lw_Bluelover_V1Activity.class, 0);
		assertTrue(wifi.isWifiEnabled());
		// The home screen is expected to store 1 as "index" in the "save" preferences.
		assertEquals(1, home.getSharedPreferences("save", 0).getInt("index", -1));
		assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The info icon, on a 960x640 grid: 70 wide at x 850.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) home.findViewById(R.id.wifi_info).getLayoutParams();
		// On an 800-wide screen the 960 grid scales by integer division: 800*70/960 = 58 wide and
		// 800*850/960 = 708 from the left.
		assertEquals(800 * 70 / 960, lp.width);
		assertEquals(800 * 850 / 960, lp.leftMargin);

		click(home, R.id.wifitoy_home_bg);
		assertOpened(home, Lw_Operater_Interface.class);
		// A second home screen is opened because the first one has already finished.
		Lw_Bluelover_V1Activity other = open(Lw_Bluelover_V1Activity.class, 0);
		click(other, R.id.wifi_info);
		assertOpened(other, Lw_Info_Interface.class);
	}

	@Test
	public void homeBackEndsTheProcess() {
		Lw_Bluelover_V1Activity home = open(Lw_Bluelover_V1Activity.class, 0);
		back(home);
		assertTrue(home.isFinishing());
		// Back on the home screen is expected to kill the app's own process, which ShadowProcess
		// records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void infoBackIconAndBackKeyReturnHome() {
		Lw_Info_Interface info = open(Lw_Info_Interface.class, 0);
		click(info, R.id.info_back);
		assertOpened(info, Lw_Bluelover_V1Activity.class);
		info = open(Lw_Info_Interface.class, 0);
		back(info);
		assertOpened(info, Lw_Bluelover_V1Activity.class);
	}

	@Test
	public void listScreenLaysOutItsImagesAndOpensTheFileLists() {
		Lw_List_Interface list = open(Lw_List_Interface.class, -1);
		RelativeLayout main = list.findViewById(R.id.list_main);
		int[] ids = { R.id.lw_list_return, R.id.lw_list_photo, R.id.lw_list_video, R.id.lw_photo_title,
				R.id.lw_video_title };
		int[] left = { 20, 150, 450, 150, 450 };
		for (int i = 0; i < ids.length; i++) {
			View view = list.findViewById(ids[i]);
			assertEquals(main, view.getParent());
			// The left margins equal the LIST_GRID x values unscaled, which holds on an 800-wide
			// screen because 800*x/800 = x.
			assertEquals(left[i], ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin);
		}
		// By the same scaling, the 200-unit photo width stays 200.
		assertEquals(200, list.findViewById(R.id.lw_list_photo).getLayoutParams().width);

		click(list, R.id.lw_list_photo);
		// Photo and video must open the file list with index 1 and 2.
		assertEquals(1, assertOpened(list, Lw_ListView_Interface.class).getIntExtra("index", 0));
		list = open(Lw_List_Interface.class, -1);
		click(list, R.id.lw_list_video);
		assertEquals(2, assertOpened(list, Lw_ListView_Interface.class).getIntExtra("index", 0));
		list = open(Lw_List_Interface.class, -1);
		click(list, R.id.lw_list_return);
		// Return must carry index -1 to the operating screen, the same value this list screen was
		// opened with.
		assertEquals(-1, assertOpened(list, Lw_Operater_Interface.class).getIntExtra("index", 0));
		list = open(Lw_List_Interface.class, -1);
		back(list);
		assertOpened(list, Lw_Operater_Interface.class);
	}

	@Test
	public void operatorInfoBackIconAndBackKeyGoHome() {
		Lw_Operater_Info info = open(Lw_Operater_Info.class, 0);
		// On the 960 grid, 800*59/960 = 49 pixels wide.
		assertEquals(800 * 59 / 960, info.findViewById(R.id.operator_info_back).getLayoutParams().width);
		click(info, R.id.operator_info_back);
		assertOpened(info, Lw_Bluelover_V1Activity.class);
		info = open(Lw_Operater_Info.class, 0);
		back(info);
		assertOpened(info, Lw_Bluelover_V1Activity.class);
	}

	@Test
	public void settingsBackIconAndBackKeyOpenTheListScreen() {
		Lw_Settings_Interface settings = open(Lw_Settings_Interface.class, 0);
		click(settings, R.id.setting_back);
		assertOpened(settings, Lw_List_Interface.class);
		settings = open(Lw_Settings_Interface.class, 0);
		back(settings);
		// Both the settings icon and the back key lead to the list screen, not home.
		assertOpened(settings, Lw_List_Interface.class);
	}
}
