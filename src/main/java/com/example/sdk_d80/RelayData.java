/*
 * Holds three byte settings per output group, which SetOutput packs.
 */
package com.example.sdk_d80;

public class RelayData {
	public Byte TimeS = 5;//0-250 关状态时用作关延时时间,开状态无效   
	public Byte PWM = 5;//0-250 关状态时用作关脉冲输出宽度,开状态下用作开脉冲输出宽度	
	public Byte Period = 5;//0-250 关状态时用作关脉冲周期,开状态下用作开脉冲周期			
}
