/*
 * Tests the operating screen end to end: it enters from the home screen and reports Wi-Fi as
 * connected by broadcast. It then watches the preview bitmap, the saved files, the timer, and the
 * lines the camera side writes to the log file named by the camera.log property. Private fields of
 * the screen, its surface view and its client are read by reflection, so the names given to
 * ReflectionHelpers must match those fields. The work runs on background threads, so most checks
 * poll through waitFor, which also runs posted main-looper work.
 */
package com.lorbevia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.ShadowClient;
import com.ralmerex.client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The operating screen against the camera stand-in (stubs/with-camera). */
@RunWith(RobolectricTestRunner.class)
public class OperatingTest {
	/**
	 * FileListTest uses this same card and DCIM folder through cards().
	 */
	static final File CARD = new File("target/cards/SD0").getAbsoluteFile();
	static final File DCIM = new File(CARD, "DCIM");

	ActivityController<Lw_Operater_Interface> controller;
	Lw_Operater_Interface op;
	List<ShadowMediaPlayer> players = new ArrayList<>();

	/** Two cards, as stubs/mount lists them, the first with free MB; a first run of the app. */
	static void cards(int free) throws Exception {
		// SD1 is created so that two cards exist; only the top-level files of DCIM are deleted.
		new File(CARD.getParentFile(), "SD1").mkdirs();
		DCIM.mkdirs();
		if (DCIM.exists()) {
			for (File f : DCIM.listFiles()) {
				f.delete();
			}
		}
		// Free and available are both free * 256 blocks, so cards(100) registers 25600 blocks,
		// which the doc comment counts as 100 MB.
		ShadowStatFs.registerStats(CARD, 1 << 20, free * 256, free * 256);
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Tries at most 100 times, 50 ms apart (about five seconds), before the last check
		// decides.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** What the camera stand-in logged of that kind, a line each. */
	static List<String> log(String kind) {
		List<String> lines = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("camera.log")))) {
				// Lines have the form "kind rest", so for kind "cgi" the line "cgi cmd=p" yields
				// "cmd=p".
				if (line.startsWith(kind + " ")) {
					lines.add(line.substring(kind.length() + 1));
				}
			}
		} catch (java.io.IOException e) {
			// Rethrown unchecked, so log can be called inside the BooleanSupplier lambdas passed
			// to waitFor.
			throw new java.io.UncheckedIOException(e);
		}
		return lines;
	}

	static void connectWifi() {
		wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
	}

	static void wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		// Builds an available TYPE_WIFI NetworkInfo with the given states and sends it as a
		// network-state broadcast; idling delivers it to receivers on the main thread.
		NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap preview() {
		// Null until the first frame arrives, which is what the tests poll for.
		return ReflectionHelpers.getField(op.findViewById(R.id.demo_surfaceview), "bitmap");
	}

	Thread drawing() {
		return ReflectionHelpers.getField(op.findViewById(R.id.demo_surfaceview), "SurfaceViewThread");
	}

	client client() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(op, "wifi"), "client");
	}

	/** From the home screen's tap into the operating screen, then Wi-Fi reports CONNECTED. */
	@Before
	public void open() throws Exception {
		cards(100);
		// Registering a 200 ms duration for the shutter resource lets the shadow MediaPlayer
		// prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lorbevia.main/"
				+ R.drawable.shutter), new ShadowMediaPlayer.MediaInfo(200, 0));
		// Collects every player created, so the photo test can check that the shutter started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Lw_Bluelover_V1Activity home = Robolectric.buildActivity(Lw_Bluelover_V1Activity.class).setup().get();
		home.findViewById(R.id.wifitoy_home_bg).performClick();
		controller = Robolectric.buildActivity(Lw_Operater_Interface.class,
				shadowOf(home).getNextStartedActivity()).setup();
		op = controller.get();
		connectWifi();
	}

	@After
	public void close() {
		// Runs the full teardown so each test starts from a fresh screen.
		controller.pause().stop().destroy();
	}

	@Test
	public void connectedWifiStartsThePreviewWithTheCameraFrames() throws Exception {
		assertTrue(waitFor(() -> preview() != null));
		assertEquals(64, preview().getWidth());
		assertEquals(48, preview().getHeight());
		assertTrue(drawing().isAlive());
		wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		// Disconnecting is expected to end the drawing thread within a second. Reconnecting must
		// start a new one, which drawing() reads again from the field.
		drawing().join(1000);
		assertFalse(drawing().isAlive());
		connectWifi();
		assertTrue(drawing().isAlive());
	}

	@Test
	public void photoPlaysTheShutterAndSavesTheNextFrameInTheSaveFolder() throws Exception {
		assertTrue(waitFor(() -> preview() != null));
		op.findViewById(R.id.capture_photo).performClick();
		assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
		File first = new File(DCIM, "IMG_1.png");
		assertTrue(waitFor(() -> first.length() > 0));
		// Gives the file time to be fully written before it is decoded.
		Thread.sleep(200);
		Bitmap photo = BitmapFactory.decodeFile(first.getPath());
		assertEquals(64, photo.getWidth());
		assertEquals(48, photo.getHeight());
		int pixel = photo.getPixel(10, 10);
		// The pixel must be either strongly red or strongly blue; both are accepted.
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50 || Color.blue(pixel) > 200 && Color.red(pixel) < 50);
		op.findViewById(R.id.capture_photo).performClick();
		// A second photo takes the next number, IMG_2.png.
		assertTrue(waitFor(() -> new File(DCIM, "IMG_2.png").length() > 0));
	}

	@Test
	public void recordWritesTheFramesAndVoiceToAnAviWithDotAndTimer() throws Exception {
		assertTrue(waitFor(() -> preview() != null));
		View dot = op.findViewById(R.id.img_rec);
		TextView timer = op.findViewById(R.id.time_rec);
		op.findViewById(R.id.capture_rec).performClick();
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals("00:00", timer.getText().toString());
		assertEquals(R.drawable.common_recorder_pressed,
				shadowOf(op.<ImageView>findViewById(R.id.capture_rec).getDrawable()).getCreatedFromResId());
		// Each pass advances the shadow clock one second and sleeps in real time so the recording
		// thread can run; after three passes the timer must read 00:02.
		for (int i = 0; i < 3; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00:02", timer.getText().toString());
		op.findViewById(R.id.capture_rec).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(View.GONE, timer.getVisibility());
		assertEquals(R.drawable.ic_launcher_camcorder,
				shadowOf(op.<ImageView>findViewById(R.id.capture_rec).getDrawable()).getCreatedFromResId());

		ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(new File(DCIM, "Media_1.avi").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(avi.array(), 0, 4));
		// The RIFF size counts everything after its own 8-byte header, so it must equal the file
		// length minus 8.
		assertEquals(avi.limit() - 8, avi.getInt(4));
		assertEquals(64, avi.getInt(64));
		byte[] frame = Files.readAllBytes(Paths.get("src/test/resources/frames/frame1.jpg"));
		int frames = 0, voice = 0;
		// Walks the chunks from byte 324 to the end given by the size word at 316 plus 312. Each
		// chunk is a 4-byte id and a 4-byte size, then data padded to an even length. So a
		// 1450-byte voice chunk advances 1458 bytes, and a 1451-byte one would advance 1460.
		for (int at = 324; at < 8 + avi.getInt(316) + 312; ) {
			String id = new String(avi.array(), at, 4);
			int size = avi.getInt(at + 4);
			if (id.equals("00dc")) {
				frames++;
				assertEquals(frame.length, size);
			} else {
				assertEquals("01wb", id);
				assertEquals(1450, size);
				voice++;
			}
			at += 8 + size + (size & 1);
		}
		assertTrue(frames > 3 && voice > 3);
		// The count stored at byte 48 must equal the number of 00dc chunks walked.
		assertEquals(frames, avi.getInt(48));
	}

	@Test
	public void recordTappedBeforeTheFirstFrameRecordsNothing() throws Exception {
		// The stop and restart bring the screen back without a live connection, so the client's
		// address can be swapped before connectWifi reconnects.
		controller.pause().stop();
		controller.restart().resume();
		String camera = ReflectionHelpers.getField(client(), "conStr");
		// The camera has no video yet.
		ReflectionHelpers.setField(client(), "conStr", "http://" + System.getProperty("camera.host") + ":9");
		connectWifi();
		op.findViewById(R.id.capture_rec).performClick();
		// The address is restored right after the tap, so the first frame arrives only after
		// recording was requested, and the timer must stay at 00:00.
		ReflectionHelpers.setField(client(), "conStr", camera);
		assertTrue(waitFor(() -> preview() != null));
		for (int i = 0; i < 3; i++) {
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("00:00", op.<TextView>findViewById(R.id.time_rec).getText().toString());
	}

	@Test
	public void fullCardShowsTheDialogInsteadOfSaving() throws Exception {
		// 40 MB is too little to record but enough for a photo.
		cards(40);
		assertTrue(waitFor(() -> preview() != null));
		op.findViewById(R.id.capture_rec).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(op.getString(R.string.SD_card_full), shadowOf(dialog).getMessage().toString());
		op.findViewById(R.id.capture_rec).performClick();
		// A second tap must not start a recording either.
		assertFalse(new File(DCIM, "Media_1.avi").exists());
		// 40 MB is enough for a photo, 30 MB, but not under it.
		op.findViewById(R.id.capture_photo).performClick();
		assertTrue(waitFor(() -> new File(DCIM, "IMG_1.png").exists()));
		// cards() also empties DCIM, so an IMG_1.png existing afterwards could only be a newly
		// saved photo.
		cards(29);
		ShadowAlertDialog.reset();
		op.findViewById(R.id.capture_photo).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Waits so that a save, if one were made, would have had time to happen.
		Thread.sleep(300);
		assertFalse(new File(DCIM, "IMG_1.png").exists());
	}

	@Test
	public void voiceIsPlayedAsItComes() throws Exception {
		long before = ShadowClient.played;
		// The count kept by ShadowClient.played must grow in whole 1450-byte blocks, at least
		// three of them.
		assertTrue(waitFor(() -> ShadowClient.played - before >= 3 * 1450));
		assertEquals(0, (ShadowClient.played - before) % 1450);
	}

	@Test
	public void controlFramesReachTheCameraAndTheBatteryComesBack() throws Exception {
		// Waits until the client's meter_value reads 800, the value the test takes as the battery
		// reply.
		assertTrue(waitFor(() -> client().meter_value == 800));
		List<String> frames = log("control");
		assertFalse(frames.isEmpty());
		for (String hex : frames) {
			// Each frame is 16 bytes written as 32 hex digits. The last byte must be the low 8
			// bits of the sum of the first 15, so bytes summing to 0x1A3 end in a3.
			assertEquals(32, hex.length());
			assertTrue(hex.startsWith("aa55"));
			int sum = 0;
			for (int i = 0; i < 15; i++) {
				sum += Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			assertEquals(sum & 0xff, Integer.parseInt(hex.substring(30), 16));
		}
	}

	@Test
	public void sendCmdAsksForThePidOnceThenSendsTheCommand() throws Exception {
		// Counts the pid requests already logged, so only those made during this test are
		// compared.
		int asked = Collections.frequency(log("cgi"), "cmd=p");
		client().SendCmd("snap");
		assertTrue(waitFor(() -> log("cgi").contains("cmd=snap&pid=4711")));
		client().SendCmd("zoom");
		assertTrue(waitFor(() -> log("cgi").contains("cmd=zoom&pid=4711")));
		// Two commands add just one pid request, so the pid is fetched once and then reused.
		assertEquals(asked + 1, Collections.frequency(log("cgi"), "cmd=p"));
	}

	@Test
	public void reviewOpensTheListScreenAndBackGoesHome() throws Exception {
		op.findViewById(R.id.capture_review).performClick();
		// Polled, since the next screen is not started at once.
		assertTrue(waitFor(() -> shadowOf(op).peekNextStartedActivity() != null));
		assertTrue(op.isFinishing());
		assertEquals(Lw_List_Interface.class.getName(),
				shadowOf(op).getNextStartedActivity().getComponent().getClassName());
		ScreensTest.back(op);
		assertTrue(waitFor(() -> shadowOf(op).peekNextStartedActivity() != null));
		assertEquals(Lw_Bluelover_V1Activity.class.getName(),
				shadowOf(op).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitEndsTheProcess() throws Exception {
		ShadowProcess.clearKilledProcesses();
		// Menu item 2 is expected to end the process.
		shadowOf(op).clickMenuItem(2);
		assertTrue(waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid())));
	}

	@Test
	public void stopEndsTheConnectionAndRestartRebuildsIt() throws Exception {
		assertTrue(waitFor(() -> preview() != null));
		controller.pause().stop();
		// After the stop, no new control frames may be logged for 300 ms.
		int seen = log("control").size();
		Thread.sleep(300);
		assertEquals(seen, log("control").size());
		controller.restart().resume();
		// Restart clears the preview; frames and control traffic must resume only after Wi-Fi is
		// reported connected again.
		assertNull(preview());
		connectWifi();
		assertTrue(waitFor(() -> preview() != null));
		assertTrue(waitFor(() -> log("control").size() > seen));
	}
}
