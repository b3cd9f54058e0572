/*
 * Wraps one MediaPlayer created from a resource. Play(0) restarts it from the beginning and
 * Stop(0) halts it, while any other value does nothing.
 */
package com.music.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorbevia.main.R;

public class Media {
	private MediaPlayer mp = null;

	private MediaPlayer mp_et1_0 = null;

	private MediaPlayer mp_et2_0 = null;
	private MediaPlayer mp_et2_1 = null;
	private MediaPlayer mp_et2_2 = null;
	private MediaPlayer mp_et2_3 = null;

	private MediaPlayer mp_et3_0 = null;

	private MediaPlayer mp_et4_0 = null;
	private MediaPlayer mp_et4_1 = null;
	private MediaPlayer mp_et4_2 = null;
	private MediaPlayer mp_et4_3 = null;
	private MediaPlayer mp_et4_4 = null;

	private MediaPlayer mp_et5_0 = null;

	private MediaPlayer mp_et6_0 = null;

	public Media(Context mc) {
		mp = MediaPlayer.create(mc, R.drawable.shutter);
	}

	public void Play(int type) {
		switch (type) {
		case 0:
			try {
				if (mp != null) {
					// A stopped player must be prepared again before start, so stopping and then
					// preparing lets each Play(0) replay from the beginning, even mid-playback.
					mp.stop();
				}
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	public void Stop(int music) {
		switch (music) {
		case 0:
			if (mp != null) {
				// After this stop, the next Play(0) prepares the player again before starting it.
				mp.stop();
			}
			break;
		default:
			break;
		}
	}
}
