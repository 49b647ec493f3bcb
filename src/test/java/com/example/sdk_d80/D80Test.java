/*
 * Runs the device program from stubs/D80Device.java as a child process on a temporary port path,
 * then exercises D80Serial directly and D80 against it. The letter prefixes set the order: b runs
 * before c opens the link, d to h reuse that link, and g registers the callback whose reports h
 * expects to stop.
 */
package com.example.sdk_d80;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * D80 keeps one static link per JVM, so these run in name order against one stand-in board.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class D80Test {
	static Process device;
	static String port;
	static BlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();
	
	@BeforeClass
	public static void startDevice() throws Exception {
		port = Files.createTempDirectory("d80") + "/ttyD80";
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/D80Device.java", port)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the child prints its ready line, which it prints only once both port paths
		// exist; null means the child exited first.
		assertNotNull(new BufferedReader(new InputStreamReader(device.getInputStream())).readLine());
	}
	
	@AfterClass
	public static void stopDevice() throws Exception {
		device.destroy();
		device.waitFor();
	}
	
	@Test
	public void a_PacktoCMD() {
		CMDPackStruct PackS = new CMDPackStruct();
		PackS.FTag = (byte) 0xAA;
		PackS.Length = 8;
		PackS.UTag = 0x01;
		PackS.RspFC = 0x41;
		PackS.SN = 0x1234;
		PackS.Data[0] = 3;
		PackS.Data[1] = 2;
		PackS.Data[2] = 9;
		// Length 8 means six header bytes plus two data bytes, so Data[2] = 9 is left out.
		assertArrayEquals(new byte[] {(byte) 0xAA, 8, 1, 0x41, 0x12, 0x34, 3, 2}, new D80Serial().PacktoCMD(PackS));
	}
	
	@Test
	public void a_SendCMDWithoutPort() {
		D80Serial serial = new D80Serial();
		// The path does not exist, so either getCommPort throws or openPort fails; port stays null
		// and SendCMD returns false without writing.
		serial.open(port + ".missing", 115200, false);
		assertFalse(serial.SendCMD(new byte[] {(byte) 0xAA, 6, 1, 0x70, 0, 2}, (byte) 0x70));
	}
	
	@Test
	public void b_callsBeforeOpen() {
		assertNull(D80.ReadIO((byte) 0, (byte) 1));
		// Registering before any open is expected to return false.
		assertFalse(D80.CallBackIOData(reports::add));
	}
	
	@Test
	public void c_OpenIODevDebug() {
		assertTrue(D80.OpenIODevDebug(port));
		// A second open while the link is already open is expected to return false.
		assertFalse(D80.OpenIODevDebug(port));
	}
	
	@Test
	public void d_SyncDateThenPingDev() {
		assertTrue(D80.SyncDate());
		byte[] clock = D80.PingDev();
		Calendar CD = Calendar.getInstance();
		// The clock that SyncDate writes is echoed back by PingDev, with the year counted from
		// 2000 and the month one-based.
		assertEquals(CD.get(Calendar.YEAR) - 2000, clock[0]);
		assertEquals(CD.get(Calendar.MONTH) + 1, clock[1]);
		assertEquals(CD.get(Calendar.DATE), clock[2]);
	}
	
	@Test
	public void e_SetOutputThenReadIO() {
		RelayData[] relays = {new RelayData(), new RelayData()};
		relays[1].TimeS = (byte) 200;
		relays[1].PWM = 20;
		relays[1].Period = 50;
		assertTrue(D80.SetOutput((byte) 3, (byte) 2, relays));
		// Each relay entry reads back as four bytes: the untouched one as 0, 5, 5, 5 and the set
		// one as 0, 200, 20, 50.
		assertArrayEquals(new byte[] {0, 5, 5, 5, 0, (byte) 200, 20, 50}, D80.ReadIO((byte) 3, (byte) 2));
	}
	
	@Test
	public void f_SetParameterThenReadParameter() {
		assertTrue(D80.SetParameter(2000, 1000));
		// ReadParameter is expected to return the two values in the reverse order of
		// SetParameter's arguments.
		assertArrayEquals(new int[] {1000, 2000}, D80.ReadParameter());
	}
	
	@Test
	public void g_CallBackIOData() throws Exception {
		assertTrue(D80.CallBackIOData(reports::add));
		assertTrue(D80.SetOutput((byte) 7, (byte) 1, new RelayData[] {new RelayData()}));
		// The device repeats the SetOutput data (start 7, count 1, then the four relay bytes) as
		// an extra frame only while its register 8 is nonzero, so this relies on an earlier test
		// having written it. The frame follows the reply, so D80Serial hands it to the callback.
		assertArrayEquals(new byte[] {7, 1, 0, 5, 5, 5}, reports.poll(2, TimeUnit.SECONDS));
	}
	
	@Test
	public void h_RemoveCallBackIOData() throws Exception {
		assertTrue(D80.RemoveCallBackIOData());
		assertTrue(D80.SetOutput((byte) 7, (byte) 1, new RelayData[] {new RelayData()}));
		// With the callback removed, the same extra frame is dropped, so nothing arrives within
		// half a second.
		assertNull(reports.poll(500, TimeUnit.MILLISECONDS));
	}
}
