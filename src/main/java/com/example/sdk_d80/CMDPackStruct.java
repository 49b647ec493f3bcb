/*
 * Holds one frame's fields, which D80Serial.PacktoCMD lays out as bytes.
 */
package com.example.sdk_d80;

public class CMDPackStruct {
	public byte FTag;//帧头 0xAA
	public byte Length;//整帧长度：6+数据长度
	public byte UTag;
	public byte RspFC;//功能码
	public int SN;//1-5000
	public byte[] Data = new byte[256];
}
