/*
 * Static wrapper around one shared D80Serial link, which either open method creates once and then
 * uses at once to send a clock-sync command; every other call returns false or null until then.
 * Each command fills a CMDPackStruct with frame tag 0xAA, unit tag 1, a length, a reply function
 * code and optional data bytes. It then bumps the shared sequence number, has the serial object
 * pack the struct, and sends it with SendCMD against that function code. Read commands take their
 * results from the serial object's Returndatas after a successful send. IO report callbacks are
 * set on or removed from the same serial object.
 */
package com.example.sdk_d80;

import java.util.Calendar;

public class D80 {
	public static String showLog ( ) {
		return "jar--返回";
	}
	
	/**
	 * Shared by every method; null means no device has been opened, and nothing here resets it, so
	 * a second open call just returns false.
	 */
	static D80Serial hFSerial = null;//IO端口信号	
	/**
	 * Incremented before each packet and wrapped from 5001 back to 1, so packets carry 1..5000 and
	 * the first one carries 2.
	 */
	static int SN = 1;
	
	/********************************************************
       函数功能：打开IO设备
       参           数：comm:串口号（/dev/ttyS0）
       返   回   值：TRUE：成功，FALSE：失败
	*********************************************************/
	public static boolean OpenIODevDebug(String comm) {
		// Only the first call opens the port; the result is that of the time sync, since the
		// return of open is not checked.
		if(hFSerial == null) {
			hFSerial = new D80Serial();
			hFSerial.open(comm, 115200, true);
			return SyncDate();
		}
		return false;		
	}
	
	/********************************************************
       函数功能：打开IO设备
       返   回   值：TRUE：成功，FALSE：失败
	*********************************************************/
	public static boolean OpenIODev() {
		if(hFSerial == null) {
			hFSerial = new D80Serial();
			// Same as the debug variant but with a fixed port and false as the third open
			// argument.
			hFSerial.open("/dev/ttyS3", 115200, false);
			return SyncDate();
		}
		return false;		
	}
	
	/********************************************************
       函数功能：同步设备时间
       返   回   值：TRUE：成功，FALSE：失败
	*********************************************************/
	public static boolean SyncDate() {
		byte[] cmds;
		if(hFSerial != null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			// Across these commands Length is 6 plus the data bytes filled, e.g. 12 here for six
			// date bytes, 8 for ReadIO's two.
			PackS.Length = 12;
			PackS.UTag = 0x01;
			PackS.RspFC = 0x67;
			Calendar CD = Calendar.getInstance();
			// Year goes as one byte offset from 2000, e.g. 2024 gives 24; Calendar months count
			// from zero, so +1 gives 1..12.
			PackS.Data[0] = (byte) (CD.get(Calendar.YEAR)-2000);
			PackS.Data[1] = (byte) (CD.get(Calendar.MONTH)+1);
			PackS.Data[2] = (byte) CD.get(Calendar.DATE);
			PackS.Data[3] = (byte) CD.get(Calendar.HOUR_OF_DAY);
			PackS.Data[4] = (byte) CD.get(Calendar.MINUTE);
			PackS.Data[5] = (byte) CD.get(Calendar.SECOND);
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据
			// True only if SendCMD succeeds for reply code 0x67; no reply data is read.
			return hFSerial.SendCMD(cmds, PackS.RspFC);//发送命令无需返回命令参数			
		}	
		return false;
	}
	
	/********************************************************
       函数功能： 读取指定IO状态
       参           数： StartGroupNum:IO起始组
                                   Groups：IO组数
       返   回   值： 返回数据，失败返回null
	*********************************************************/
	public static byte[] ReadIO(byte StartGroupNum, byte Groups) {
		byte[] cmds;
		if(hFSerial != null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			PackS.Length = 8;
			PackS.UTag = 0x01;
			PackS.RspFC = 0x41;
			PackS.Data[0] = StartGroupNum;
			PackS.Data[1] = Groups;
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据
			if(hFSerial.SendCMD(cmds, PackS.RspFC)) {
				// Copies into a fresh array, so the caller does not hold the serial object's own
				// buffer.
				byte[] Returndatas = new byte[hFSerial.Returndatas.length];
				System.arraycopy(hFSerial.Returndatas, 0, Returndatas, 0, hFSerial.Returndatas.length);
				return Returndatas;
			}else {
				return null;
			}				
		}	
		return null;	
	}
	
	/********************************************************
       函数功能： 心跳
       参           数： 无
       返   回   值： 返回数据，失败返回null
	*********************************************************/
	public static byte[] PingDev() {
		byte[] cmds;
		if(hFSerial != null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			// No data bytes are set, matching the bare length of 6.
			PackS.Length = 6;
			PackS.UTag = 0x01;
			PackS.RspFC = 0x70;
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据
			if(hFSerial.SendCMD(cmds, PackS.RspFC)) {
				byte[] Returndatas = new byte[hFSerial.Returndatas.length];
				System.arraycopy(hFSerial.Returndatas, 0, Returndatas, 0, hFSerial.Returndatas.length);
				return Returndatas;
			}else {
				return null;
			}				
		}	
		return null;	
	}
	
	/********************************************************
       函数功能： 设置指定的IO
       参           数： StartGroupNum:IO起始组
                                   Groups：IO组数
                                   RelayDataList：IO组参数
       返   回   值： false：失败，ture：成功
	*********************************************************/
	public static boolean SetOutput(byte StartGroupNum, byte Groups, RelayData[] RelayDataList) {
		byte[] cmds;
		if(hFSerial !=null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			// Each group adds 4 bytes, e.g. 3 groups give 8+12=20; the byte cast holds the true
			// length only while Groups is at most 61.
			PackS.Length = (byte) (8+Groups*4);
			PackS.UTag = 0x01;
			PackS.RspFC = 0x44;
			PackS.Data[0] = StartGroupNum;
			PackS.Data[1] = Groups;
			int x = 0;
			// RelayDataList needs at least Groups entries; a zero or negative Groups sends no
			// group data.
			for(int i = 0; i < Groups; i++) {
				// TimeS is unboxed, so a null entry throws; only bytes 2 and 3 of the converted
				// int are sent.
				byte[] TimeSarr = FunctionU.intToByteArray(RelayDataList[i].TimeS & 0xFF);
				// Group data starts at Data[2], with x stepping by 4 for each group.
				PackS.Data[2+x] = TimeSarr[2];
				PackS.Data[3+x] = TimeSarr[3];
				PackS.Data[4+x] = RelayDataList[i].PWM;
				PackS.Data[5+x] = RelayDataList[i].Period;
				x += 4;
			}
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据		
			
			return hFSerial.SendCMD(cmds, PackS.RspFC);
		}
		return false;				
	}
	
	/********************************************************
       函数功能：读取设备参数
       返   回   值： 参数数组
	*********************************************************/
	public static int[] ReadParameter() {
		byte[] cmds;
		// Returned even when the send fails, leaving both values 0; null comes back only when no
		// device is open.
		int[] Returndatas = new int[2];	
		if(hFSerial !=null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			PackS.Length = 10;
			PackS.UTag = 0x01;
			PackS.RspFC = 0x03;
			// The same four leading bytes as SetParameter sends.
			PackS.Data[0] = 0;
			PackS.Data[1] = 0x08;
			PackS.Data[2] = 0;
			PackS.Data[3] = 0x05;
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据	
			if(hFSerial.SendCMD(cmds, PackS.RspFC)) {
				byte[] rescmds = new byte[2];
				// First value comes from reply bytes 0 and 1, second from bytes 8 and 9, so the
				// reply must hold at least 10 bytes.
				rescmds[0] = hFSerial.Returndatas[0];
				rescmds[1] = hFSerial.Returndatas[1];
				Returndatas[0] = FunctionU.byte2ArrayToInt(rescmds);
				rescmds[0] = hFSerial.Returndatas[8];
				rescmds[1] = hFSerial.Returndatas[9];
				Returndatas[1] = FunctionU.byte2ArrayToInt(rescmds);
			}
			return Returndatas;				
		}
		return null;
	}
	
	/********************************************************
       函数功能：设置设备参数
       参           数：  Filtrationtime：滤波性
		            IOMode：IO状态上报模式
       返   回   值： false：失败，ture：成功
	*********************************************************/
	public static boolean SetParameter(int Filtrationtime, int IOMode) {
		byte[] cmds;
		if(hFSerial !=null) {
			CMDPackStruct PackS = new CMDPackStruct();
			PackS.FTag = (byte) 0xAA;
			PackS.Length = 20;
			PackS.UTag = 0x01;
			PackS.RspFC = 0x10;
			PackS.Data[0] = 0;
			PackS.Data[1] = 0x08;
			PackS.Data[2] = 0;
			PackS.Data[3] = 0x05;
			// IOMode fills Data[4..5], Data[6..11] are zero and Filtrationtime fills Data[12..13],
			// each from bytes 2 and 3 of the converted int.
			byte[] Packdata = FunctionU.intToByteArray(IOMode);
			PackS.Data[4] = Packdata[2];
			PackS.Data[5] = Packdata[3];
			PackS.Data[6] = 0;
			PackS.Data[7] = 0;
			PackS.Data[8] = 0;
			PackS.Data[9] = 0;
			PackS.Data[10] = 0;
			PackS.Data[11] = 0;
			Packdata = FunctionU.intToByteArray(Filtrationtime);
			PackS.Data[12] = Packdata[2];
			PackS.Data[13] = Packdata[3];
			SN++;
			if(SN > 5000)
				SN = 1;
			PackS.SN = SN;
			cmds = hFSerial.PacktoCMD(PackS);//包数据
			if(hFSerial.SendCMD(cmds, PackS.RspFC)) {
				return true;
			}	
		}
		return false;	
	}
	
	/********************************************************
       函数功能： 注册回调函数
       参           数：  callback：回调函数，不能放阻塞函数进去。
       返   回   值： false：失败，ture：成功
	*********************************************************/
	public static boolean CallBackIOData(D80Serial.D80Interface callback) {
		// A callback can only be registered once a device is open.
		if(hFSerial == null) {
			return false;
		}
		hFSerial.setCallfuc(callback);
		return true;
    }
	
	/********************************************************
       函数功能： 移除回调函数
       参           数： 无
       返   回   值： false：失败，ture：成功
	*********************************************************/
	public static boolean RemoveCallBackIOData() {
		if(hFSerial != null) {
			// Returns true even when no device is open.
			hFSerial.RemoveCallfuc();
		}
		return true;
    }
}
