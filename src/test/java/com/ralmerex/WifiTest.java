/*
 * Checks Wifi's hex formatting and its choice of local address. It also checks the control frame
 * Wifi keeps, read by reflection from its SBuf field.
 */
package com.ralmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.http.conn.util.InetAddressUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.NetworkInterface;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

	@Test
	public void byteToHexGivesTwoDigitsAndASpaceEach() {
		// -1 prints as ff rather than a sign-extended value, and 0x0A keeps its leading zero.
		assertEquals("0a ff 00 ", Wifi.byteToHex(new byte[] { 0x0A, -1, 0 }));
	}

	@Test
	public void ipAddressIsThisMachinesAndNotLoopback() throws Exception {
		String v4 = Wifi.getIPAddress(true);
		assertTrue(InetAddressUtils.isIPv4Address(v4));
		InetAddress address = InetAddress.getByName(v4);
		assertFalse(address.isLoopbackAddress());
		assertTrue(NetworkInterface.getByInetAddress(address) != null);
		String v6 = Wifi.getIPAddress(false);
		// The IPv6 form carries no '%' zone suffix, or is empty.
		assertFalse(v6.contains("%"));
		assertTrue(v6.isEmpty() || InetAddressUtils.isIPv6Address(v6));
	}

	@Test
	public void controlFrameCarriesPowerAndItsChecksum() {
		Wifi wifi = new Wifi(RuntimeEnvironment.getApplication(), null, null, null, null, null);
		byte[] frame = ReflectionHelpers.getField(wifi, "SBuf");
		assertEquals((byte) 0x31, frame[2]);
		// Byte 15 is the low byte of 0xAA + 0x55 + the power byte: 0x130 gives 0x30.
		assertEquals((byte) (0xAA + 0x55 + 0x31), frame[15]);
		wifi.SetPower(2);
		wifi.UpdateByte((byte) 0x40, 14);
		// init rebuilds the frame from the set power: byte 2 becomes 0x32, and byte 14 returns to
		// 0 despite the UpdateByte. Byte 15 becomes 0x31, the low byte of 0x131.
		wifi.init();
		assertEquals((byte) 0x32, frame[2]);
		assertEquals((byte) 0, frame[14]);
		assertEquals((byte) (0xAA + 0x55 + 0x32), frame[15]);
		// After init, UpdateByte writes straight into the frame.
		wifi.UpdateByte((byte) 0x40, 5);
		assertEquals((byte) 0x40, frame[5]);
	}
}
