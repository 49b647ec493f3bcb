package com.example.sdk_d80;

import static org.junit.Assert.*;

import org.junit.Test;

public class D80Test {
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
		assertArrayEquals(new byte[] {(byte) 0xAA, 8, 1, 0x41, 0x12, 0x34, 3, 2}, new D80Serial().PacktoCMD(PackS));
	}
}
