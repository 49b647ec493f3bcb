/*
 * Sends command frames over a jSerialComm port and matches replies on one daemon reader thread.
 * open configures the port and starts readFrames. SendCMD records the RspFC and SN it expects,
 * writes the frame and waits on this object's monitor; readFrames stores a matching frame's data
 * in Returndatas and notifies it. Any other frame goes to the callback set by setCallfuc. The wait
 * state and the callback are only touched under the instance lock.
 */
package com.example.sdk_d80;

import java.io.DataInputStream;
import java.util.Arrays;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * Frame, both ways: FTag 0xAA, Length (whole frame), UTag, RspFC, SN high, SN low, Length-6 data bytes.
 */
public class D80Serial {
	public interface D80Interface {
		void ReceiveIOData(byte[] datas);//IO状态上报的数据
	}
	
	public byte[] Returndatas;
	private SerialPort port = null;
	private boolean debug = false;
	private D80Interface callfuc = null;
	/**
	 * -1 means no request is waiting; a masked RspFC is always 0 to 255, so -1 never matches a
	 * received frame.
	 */
	private int waitRspFC = -1;
	private int waitSN = -1;
	private boolean replied = false;
	
	public void open(String comm, int baud, boolean debug) {
		this.debug = debug;
		SerialPort sp;
		try {
			sp = SerialPort.getCommPort(comm);
		} catch (SerialPortInvalidPortException e) {
			return;//串口不存在，SendCMD返回false
		}
		sp.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		// Blocking reads with a zero timeout, so the reader thread sits in readUnsignedByte until
		// bytes arrive or the port closes.
		sp.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
		if(!sp.openPort()) {
			return;
		}
		port = sp;
		Thread reader = new Thread(this::readFrames, "D80Serial");
		reader.setDaemon(true);
		reader.start();
	}
	
	public byte[] PacktoCMD(CMDPackStruct PackS) {
		int length = PackS.Length & 0xFF;
		byte[] cmds = new byte[length];
		cmds[0] = PackS.FTag;
		cmds[1] = PackS.Length;
		cmds[2] = PackS.UTag;
		cmds[3] = PackS.RspFC;
		byte[] SNarr = FunctionU.intToByteArray(PackS.SN);
		// SN is sent big-endian in two bytes and only its low 16 bits survive: SN 0x1234 gives
		// 0x12, 0x34.
		cmds[4] = SNarr[2];
		cmds[5] = SNarr[3];
		// Length must be at least 6, since a smaller one throws before anything is copied; a
		// one-byte Length caps data at 249 bytes.
		System.arraycopy(PackS.Data, 0, cmds, 6, length - 6);
		return cmds;
	}
	
	/**
	 * Waits about a second for the frame with the same RspFC and SN, and puts its data in Returndatas.
	 */
	public synchronized boolean SendCMD(byte[] cmds, byte RspFC) {
		if(port == null) {
			return false;
		}
		log("send", cmds);
		// These are set while the lock is held and before writing, so a reply that arrives right
		// after the write cannot be checked until wait releases the lock.
		waitRspFC = RspFC & 0xFF;
		waitSN = SNOf(cmds);
		replied = false;
		if(port.writeBytes(cmds, cmds.length) == cmds.length) {
			long end = System.currentTimeMillis() + 1000;
			try {
				while(!replied && System.currentTimeMillis() < end) {
					// The loop survives spurious wakeups and recomputes the time left, and it
					// waits at least 1 ms because wait(0) would never time out.
					wait(Math.max(1, end - System.currentTimeMillis()));
				}
			} catch (InterruptedException e) {
				// The interrupt flag is restored, and SendCMD then returns whatever replied holds
				// at that point.
				Thread.currentThread().interrupt();
			}
		}
		// With waitRspFC back at -1, a late reply no longer matches and goes to the callback
		// instead.
		waitRspFC = -1;
		return replied;
	}
	
	public synchronized void setCallfuc(D80Interface callback) {
		callfuc = callback;
	}
	
	public synchronized void RemoveCallfuc() {
		callfuc = null;
	}
	
	private void readFrames() {
		DataInputStream in = new DataInputStream(port.getInputStream());
		try {
			while(true) {
				if(in.readUnsignedByte() != 0xAA) {
					continue;
				}
				int length = in.readUnsignedByte();
				// A length below 6 cannot hold the header, so both bytes are dropped and the scan
				// for 0xAA starts again.
				if(length < 6) {
					continue;
				}
				byte[] frame = new byte[length];
				frame[0] = (byte) 0xAA;
				frame[1] = (byte) length;
				in.readFully(frame, 2, length - 2);
				log("recv", frame);
				byte[] datas = Arrays.copyOfRange(frame, 6, length);
				D80Interface callback;
				synchronized(this) {
					// Only the first frame with both the awaited RspFC and SN ends the wait; a
					// duplicate is seen once replied is true and goes to the callback.
					if(!replied && (frame[3] & 0xFF) == waitRspFC && SNOf(frame) == waitSN) {
						Returndatas = datas;
						replied = true;
						notifyAll();
						continue;
					}
					// The callback is copied under the lock and run outside it, so a slow callback
					// never holds up SendCMD.
					callback = callfuc;
				}
				//未等待的帧为设备主动上报的IO状态
				if(callback != null) {
					callback.ReceiveIOData(datas);
				}
			}
		} catch (Exception e) {
			//串口关闭，读线程结束
		}
	}
	
	private static int SNOf(byte[] frame) {
		// Bytes 4 and 5 are read as an unsigned big-endian value, the inverse of what PacktoCMD
		// writes.
		return FunctionU.byte2ArrayToInt(Arrays.copyOfRange(frame, 4, 6));
	}
	
	private void log(String what, byte[] frame) {
		if(debug) {
			StringBuilder sb = new StringBuilder("D80 " + what + ":");
			for(byte b : frame) {
				sb.append(String.format(" %02X", b));
			}
			System.out.println(sb);
		}
	}
}
