package com.lorbevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.ralmerex.Wifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.List;

/** Settings commands to the camera stand-in, and the notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, created and
	 * resumed by setup().
	 */
	Lw_Settings_Interface settings = Robolectric.buildActivity(Lw_Settings_Interface.class).setup().get();

	/** Types text into a field, presses a button; the dialog's message. */
	String send(int field, String text, int button) {
		// A field id of 0 skips typing, for buttons that send a fixed command.
		if (field != 0) {
			settings.<EditText>findViewById(field).setText(text);
		}
		// Without this reset, a click that raises no new dialog would still return the message of
		// an earlier one.
		ShadowAlertDialog.reset();
		settings.findViewById(button).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String hex(String text) {
		// byteToHex writes each byte as two digits and a space, so dropping the spaces gives the
		// plain hex the log uses: "AB" becomes "41 42 " and then "4142".
		return Wifi.byteToHex(text.getBytes()).replace(" ", "");
	}

	@Test
	public void commandsReachTheCameraAndItsReplyShowsSuccess() {
		// The log can already hold settings lines from earlier tests, so entries are counted from
		// here on.
		int before = OperatingTest.log("settings").size();
		assertEquals("设置成功", send(R.id.wifinametextid, "Cam1", R.id.wifinamebuttonid));
		assertEquals("设置成功", send(R.id.wifipasswordtextid, "12345678", R.id.wifipasswordbuttonid));
		assertEquals("设置成功", send(0, null, R.id.Resolutionbuttonid));
		assertEquals("设置成功", send(0, null, R.id.restartbutton));
		List<String> sent = OperatingTest.log("settings");
		assertEquals(before + 4, sent.size());
		// Each entry is matched only up to the first '|', the hex of the bytes received; what
		// follows is not checked.
		assertTrue(sent.get(before).startsWith(hex("APNAME=Cam1") + "|"));
		assertTrue(sent.get(before + 1).startsWith(hex("APPASS=12345678") + "|"));
		assertTrue(sent.get(before + 2).startsWith("5365744d6f646503200258" + "1e5f5f|"));
		assertTrue(sent.get(before + 3).startsWith(hex("RestartServer_") + "|"));
	}

	@Test
	public void emptyNameAndShortPasswordArePromptedAndNotSent() {
		int before = OperatingTest.log("settings").size();
		assertEquals("设置名称不能为空！", send(R.id.wifinametextid, "", R.id.wifinamebuttonid));
		assertEquals("设置密码长度不能小于8！", send(R.id.wifipasswordtextid, "1234567", R.id.wifipasswordbuttonid));
		// Both inputs are rejected before anything is sent, so the log does not grow.
		assertEquals(before, OperatingTest.log("settings").size());
	}

	@Test
	public void noReplyWithinHalfASecondShowsFailure() {
		// The camera ignores a Wi-Fi name over 32 bytes.
		assertEquals("设置失败", send(R.id.wifinametextid, "C".repeat(33), R.id.wifinamebuttonid));
		assertEquals("设置成功", send(R.id.wifinametextid, "C".repeat(32), R.id.wifinamebuttonid));
	}

	@Test
	public void notificationIsPostedOnlyInTheBackgroundAndCancelled() {
		Activity home = Robolectric.buildActivity(Lw_Bluelover_V1Activity.class).setup().get();
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationExtend notification = new NotificationExtend();
		notification.setActivity(home);
		// Robolectric lists the app's process in the foreground.
		notification.showNotification();
		// Id 5 is where the notification is looked up throughout; nothing is posted while the app
		// is in the foreground.
		assertNull(shadowOf(manager).getNotification(5));

		ShadowActivityManager activities = shadowOf((android.app.ActivityManager) home.getSystemService(
				Context.ACTIVITY_SERVICE));
		// A single process named after the package and marked cached makes the app count as being
		// in the background.
		RunningAppProcessInfo process = new RunningAppProcessInfo(home.getPackageName(), 1, null);
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		activities.setProcesses(Collections.singletonList(process));
		notification.showNotification();
		assertEquals("WIFI_CAM", shadowOf(manager).getNotification(5).tickerText);
		// Tapping the notification reopens the home activity, which the saved intent's component
		// names.
		assertEquals(Lw_Bluelover_V1Activity.class.getName(), shadowOf(shadowOf(manager).getNotification(5)
				.contentIntent).getSavedIntent().getComponent().getClassName());

		NotificationExtend other = new NotificationExtend();
		other.setActivity(home);
		other.cancelNotification();
		// Cancelling through a second instance leaves the first one's notification posted.
		assertEquals(1, shadowOf(manager).size());
		notification.cancelNotification();
		assertNull(shadowOf(manager).getNotification(5));

		// With no process listed at all, showNotification posts nothing.
		activities.setProcesses(Collections.emptyList());
		notification.showNotification();
		assertNull(shadowOf(manager).getNotification(5));
	}
}
