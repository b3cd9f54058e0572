// Stand-in for the Wi-Fi camera (a device): a plain program that answers the app the way the
// camera does, so that the app's jobs run against it. Started by stubs/with-camera in its own
// network namespace. Usage: java Camera.java <folder of JPEG frames> <log file>
//   HTTP 7060  each request: the next JPEG of the folder, in turn
//   HTTP 80    /cgi/action.cgi?cmd=p: a pid between '>' and '<'; other commands carry it
//   UDP 50034  each control frame: a battery frame (bytes 3,4 = 0x55,0xAA, level in 6,7)
//   UDP 60000  each GETSOUND request: the next voice packet ("mark", id, 1450 bytes, "MARK")
//   UDP 50000  each settings command: a reply (none for a Wi-Fi name over 32 bytes, as on the device)
// What it receives (settings commands, control frames, cgi commands) goes to the log, a line each.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class Camera {
	static final String PID = "4711";
	static final int LEVEL = 800;
	static PrintWriter log;
	static File[] frames;
	static int next = 0;

	public static void main(String[] args) throws Exception {
		frames = new File(args[0]).listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg"));
		Arrays.sort(frames);
		log = new PrintWriter(new FileWriter(args[1], true), true);

		HttpServer video = HttpServer.create(new InetSocketAddress(7060), 0);
		video.createContext("/", e -> reply(e, 200, nextFrame()));
		video.start();
		HttpServer cgi = HttpServer.create(new InetSocketAddress(80), 0);
		cgi.createContext("/cgi/action.cgi", Camera::cgi);
		cgi.start();

		udp(50034, "control");
		udp(60000, "sound");
		udp(50000, "settings");
		log("ready");
	}

	static synchronized byte[] nextFrame() throws IOException {
		return Files.readAllBytes(frames[next++ % frames.length].toPath());
	}

	static void cgi(HttpExchange e) throws IOException {
		String query = e.getRequestURI().getQuery();
		log("cgi " + query);
		if ("cmd=p".equals(query)) {
			reply(e, 200, ("<pid>" + PID + "</pid>").getBytes());
		} else if (query != null && query.endsWith("&pid=" + PID)) {
			reply(e, 200, "<result>ok</result>".getBytes());
		} else {
			reply(e, 403, "<result>bad pid</result>".getBytes());
		}
	}

	static void reply(HttpExchange e, int status, byte[] body) throws IOException {
		e.sendResponseHeaders(status, body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves one UDP port on its own thread: each datagram in, at most one reply out. */
	static void udp(int port, String kind) throws IOException {
		DatagramSocket socket = new DatagramSocket(port);
		Thread thread = new Thread(() -> {
			byte[] buf = new byte[2048];
			byte id = 0;
			double phase = 0;
			while (true) {
				try {
					DatagramPacket in = new DatagramPacket(buf, buf.length);
					socket.receive(in);
					byte[] data = Arrays.copyOf(in.getData(), in.getLength());
					byte[] out = null;
					if (kind.equals("control")) {
						log("control " + hex(data));
						out = new byte[16];
						out[0] = (byte) 0xAA;
						out[1] = 0x55;
						out[3] = 0x55;
						out[4] = (byte) 0xAA;
						out[6] = (byte) (LEVEL / 256);
						out[7] = (byte) (LEVEL % 256);
					} else if (kind.equals("sound")) {
						if (!new String(data, 0, Math.min(8, data.length)).equals("GETSOUND")) {
							continue;
						}
						// 725 samples of a 500 Hz tone at 8000 Hz, 16-bit little-endian
						out = new byte[1459];
						System.arraycopy("mark".getBytes(), 0, out, 0, 4);
						out[4] = ++id;
						for (int i = 0; i < 725; i++, phase += 2 * Math.PI * 500 / 8000) {
							short s = (short) (8000 * Math.sin(phase));
							out[5 + 2 * i] = (byte) s;
							out[6 + 2 * i] = (byte) (s >> 8);
						}
						System.arraycopy("MARK".getBytes(), 0, out, 1455, 4);
					} else {
						String text = new String(data, "ISO-8859-1");
						log("settings " + hex(data) + "|" + text.replaceAll("[^ -~]", ".") + "|");
						if (!(text.startsWith("APNAME=") && data.length - 7 > 32)) {
							out = "OK".getBytes();
						}
					}
					if (out != null) {
						socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
					}
				} catch (IOException e) {
					log(kind + " " + e);
				}
			}
		});
		thread.start();
	}

	static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static synchronized void log(String line) {
		log.println(line);
	}
}
