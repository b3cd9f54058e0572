package com.ralmerex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the camera's native SDK (libopenal, libmjpeg_video, libsocket), which can't be had:
 * a Robolectric shadow of the native methods of {@link client}. Frames come from the camera over
 * HTTP at client's conStr; recordings are real MJPEG AVI files with a 16-bit PCM voice track; the
 * phone's speaker, a device, is plain: it counts what it is handed.
 */
@Implements(client.class)
public class ShadowClient {
	/** Bytes of voice handed to the speaker. */
	public static volatile long played = 0;

	/** RIFF, hdrl (avih, video and audio strl) and the movi list's head. */
	private static final int HEADER = 324;

	@RealObject
	private client real;
	private volatile boolean streaming = false;

	private RandomAccessFile avi = null;
	private ByteArrayOutputStream index = new ByteArrayOutputStream();
	private int width = 0, height = 0, fps = 15;
	private int channels = 1, sample = 8000, bits = 16;
	private int frames = 0, audioBytes = 0;

	@Implementation
	protected void Open() {
	}

	@Implementation
	protected void Close() {
		HttpStop();
		Stop();
	}

	@Implementation
	protected void HttpStart() {
		streaming = true;
	}

	@Implementation
	protected void HttpStop() {
		streaming = false;
	}

	/** The camera's next JPEG frame, or an empty array when none came. */
	@Implementation
	protected byte[] GetImage() {
		if (!streaming) {
			return new byte[0];
		}
		try {
			String conStr = ReflectionHelpers.getField(real, "conStr");
			HttpURLConnection http = (HttpURLConnection) new URL(conStr + "/").openConnection();
			http.setConnectTimeout(1000);
			http.setReadTimeout(1000);
			try (InputStream in = http.getInputStream()) {
				return http.getResponseCode() == 200 ? in.readAllBytes() : new byte[0];
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}

	@Implementation
	protected void WriteData(byte[] buf) {
		played += buf.length;
	}

	@Implementation
	protected synchronized void SetVideoParam(int width, int height, int fps) {
		this.width = width;
		this.height = height;
		this.fps = fps > 0 ? fps : 15;
	}

	@Implementation
	protected synchronized void SetAudioParam(int Audio_channel, int Audio_sample, int Audio_bit) {
		channels = Audio_channel;
		sample = Audio_sample;
		bits = Audio_bit;
	}

	/** Starts a new AVI file at path; a recording under way is finished first. */
	@Implementation
	protected synchronized void StartRec(String path) {
		Stop();
		try {
			avi = new RandomAccessFile(path, "rw");
			avi.setLength(0);
			frames = 0;
			audioBytes = 0;
			index.reset();
			avi.write(header(false));
		} catch (IOException e) {
			avi = null;
		}
	}

	@Implementation
	protected synchronized void InsertData(byte[] videobuf, int bufsize) {
		if (chunk("00dc", videobuf, bufsize)) {
			frames++;
		}
	}

	@Implementation
	protected synchronized void RecData(byte[] voicebuf, int bufsize) {
		if (chunk("01wb", voicebuf, bufsize)) {
			audioBytes += bufsize;
		}
	}

	/** Writes the index and the final sizes, and closes the file. */
	@Implementation
	protected synchronized void Stop() {
		if (avi == null) {
			return;
		}
		try {
			byte[] head = header(true);
			byte[] idx = index.toByteArray();
			ByteBuffer b = le(8 + idx.length);
			b.put("idx1".getBytes()).putInt(idx.length).put(idx);
			avi.seek(avi.length());
			avi.write(b.array());
			avi.seek(0);
			avi.write(head);
			avi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		avi = null;
	}

	/** Appends a chunk to the movi list and its entry to the index; false when not recording. */
	private boolean chunk(String id, byte[] data, int size) {
		if (avi == null) {
			return false;
		}
		try {
			long at = avi.length();
			ByteBuffer b = le(8 + size + (size & 1));
			b.put(id.getBytes()).putInt(size).put(data, 0, size);
			avi.seek(at);
			avi.write(b.array());
			ByteBuffer entry = le(16);
			entry.put(id.getBytes()).putInt(0x10).putInt((int) (at - (HEADER - 4))).putInt(size);
			index.write(entry.array());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The header for the chunks written so far; last: the index follows them. */
	private byte[] header(boolean last) throws IOException {
		int align = channels * bits / 8;
		int end = (int) Math.max(avi.length(), HEADER);
		int moviSize = end - (HEADER - 4);
		int riffSize = end - 8 + (last ? 8 + index.size() : 0);
		ByteBuffer b = le(HEADER);
		b.put("RIFF".getBytes()).putInt(riffSize).put("AVI ".getBytes());
		b.put("LIST".getBytes()).putInt(292).put("hdrl".getBytes());
		b.put("avih".getBytes()).putInt(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10);
		b.putInt(frames).putInt(0).putInt(2).putInt(0).putInt(width).putInt(height);
		b.putInt(0).putInt(0).putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt(116).put("strl".getBytes());
		b.put("strh".getBytes()).putInt(56).put("vids".getBytes()).put("MJPG".getBytes());
		b.putInt(0).putInt(0).putInt(0).putInt(1).putInt(fps).putInt(0).putInt(frames);
		b.putInt(0).putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0);
		b.putShort((short) width).putShort((short) height);
		b.put("strf".getBytes()).putInt(40).putInt(40).putInt(width).putInt(height);
		b.putShort((short) 1).putShort((short) 24).put("MJPG".getBytes()).putInt(width * height * 3);
		b.putInt(0).putInt(0).putInt(0).putInt(0);
		b.put("LIST".getBytes()).putInt(92).put("strl".getBytes());
		b.put("strh".getBytes()).putInt(56).put("auds".getBytes()).putInt(0);
		b.putInt(0).putInt(0).putInt(0).putInt(align).putInt(sample * align).putInt(0);
		b.putInt(audioBytes / Math.max(align, 1)).putInt(0).putInt(-1).putInt(align);
		b.putLong(0);
		b.put("strf".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
		b.putInt(sample).putInt(sample * align).putShort((short) align).putShort((short) bits);
		b.put("LIST".getBytes()).putInt(moviSize).put("movi".getBytes());
		return b.array();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}
}
