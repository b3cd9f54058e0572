/*
 * Checks ImgView's layout from a centre and a size, SurfaceViewClass's drawing thread and Media's
 * shutter player under Robolectric. The surface test swaps in a proxy holder whose lockCanvas
 * returns a recording canvas, then polls until the drawing thread has drawn. The media test
 * registers the shutter resource and collects the shadow of each player Media creates.
 */
package com.lw.demo.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.music.media.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void imgViewCentresAndMoves() {
		ImgView view = new ImgView(RuntimeEnvironment.getApplication(), null);
		view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		// Relay keeps 51 as the layout width but places the view by half sizes: 51 / 2 = 25 gives
		// left 75 and right 125, so the real width is 50, and 20 / 2 = 10 gives top 40.
		view.Relay(100, 50, 51, 20);
		assertEquals(51, view.getLayoutParams().width);
		assertEquals(75, view.getLeft());
		assertEquals(125, view.getRight());
		assertEquals(40, view.getTop());
		// MoveTo recentres with the same half sizes: 200 - 25 = 175 and 100 - 10 = 90.
		view.MoveTo(200, 100);
		assertEquals(175, view.getLeft());
		assertEquals(90, view.getTop());
		assertEquals(50, view.getWidth());
		// false leaves the moved position; true restores the one from Relay.
		view.SetDefault(false);
		assertEquals(175, view.getLeft());
		view.SetDefault(true);
		assertEquals(75, view.getLeft());
		assertEquals(40, view.getTop());
		assertEquals(50, view.getWidth());
	}

	@Test
	public void surfaceDrawsTheLastBitmapOverTheScreenUntilStopped() throws Exception {
		SurfaceViewClass surface = new SurfaceViewClass(RuntimeEnvironment.getApplication(), null);
		Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		surface.SetBitmap(frame);
		// A null bitmap is ignored and the previous frame stays.
		surface.SetBitmap(null);
		assertSame(frame, ReflectionHelpers.getField(surface, "bitmap"));

		List<Object[]> drawn = new ArrayList<>();
		// Records the bitmap and destination rectangle of each drawBitmap call.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.add(new Object[] { bitmap, dst });
			}
		};
		// Every method other than lockCanvas returns null.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		// The view draws through its own holder field, so the proxy is set there as well as passed
		// to surfaceCreated.
		ReflectionHelpers.setField(surface, "m_holder", holder);
		surface.surfaceCreated(holder);
		// Waits up to 100 × 20 ms, 2 seconds, for the first draw.
		for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertSame(frame, drawn.get(0)[0]);
		// The 4 × 4 frame is stretched over 800 × 480, not drawn at its own size.
		assertEquals(new Rect(0, 0, 800, 480), drawn.get(0)[1]);

		// Read before Stop, so that the ended thread can be joined.
		Thread drawing = ReflectionHelpers.getField(surface, "SurfaceViewThread");
		surface.Stop();
		drawing.join(1000);
		assertFalse(drawing.isAlive());
		drawn.clear();
		// Start after Stop draws the same kept frame again.
		surface.Start();
		for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
			Thread.sleep(20);
		}
		surface.Stop();
		assertSame(frame, drawn.get(0)[0]);
	}

	@Test
	public void mediaPlaysAndStopsTheShutter() {
		// Robolectric's media player accepts a data source only once media info is registered for
		// it; here the shutter gets a 200 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lorbevia.main/"
				+ com.lorbevia.main.R.drawable.shutter), new ShadowMediaPlayer.MediaInfo(200, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Media media = new Media(RuntimeEnvironment.getApplication());
		media.Play(1);
		// Play(1) only prepares the first player; Play(0) starts it.
		assertEquals(ShadowMediaPlayer.State.PREPARED, players.get(0).getState());
		media.Play(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		media.Stop(0);
		assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(0).getState());
		// A stopped player starts again on the next Play(0).
		media.Play(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}
}
