// Stand-in for the D80 IO/relay board, for the tests and the example; not the board itself.
// Run: java stubs/D80Device.java PORT (needs socat). PORT is then the serial port the SDK opens.
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class D80Device {
	static byte[] clock = new byte[6];
	static byte[][] groups = new byte[512][4];
	static int[] registers = new int[1 << 17];
	static OutputStream out;

	public static void main(String[] args) throws Exception {
		String port = args[0];
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + port + ".device").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		File device = new File(port + ".device");
		while(!device.exists() || !new File(port).exists()) {
			if(!socat.isAlive()) {
				System.exit(1);
			}
			Thread.sleep(20);
		}
		DataInputStream in = new DataInputStream(new FileInputStream(device));
		out = new FileOutputStream(device);
		System.out.println("D80 stand-in ready on " + port);
		try {
			while(true) {
				if(in.readUnsignedByte() != 0xAA) {
					continue;
				}
				byte[] frame = new byte[in.readUnsignedByte()];
				in.readFully(frame, 2, frame.length - 2);
				byte[] data = Arrays.copyOfRange(frame, 6, frame.length);
				byte[] reply = new byte[0];
				int start = data.length > 1 ? data[0] & 0xFF : 0;
				int count = data.length > 1 ? data[1] & 0xFF : 0;
				switch(frame[3]) {
				case 0x67:
					clock = data;
					break;
				case 0x70:
					reply = clock;
					break;
				case 0x44:
					for(int i = 0; i < count; i++) {
						groups[start + i] = Arrays.copyOfRange(data, 2 + i * 4, 6 + i * 4);
					}
					break;
				case 0x41:
					reply = new byte[count * 4];
					for(int i = 0; i < count; i++) {
						System.arraycopy(groups[start + i], 0, reply, i * 4, 4);
					}
					break;
				case 0x03:
					start = word(data, 0);
					count = word(data, 2);
					reply = new byte[count * 2];
					for(int i = 0; i < count; i++) {
						reply[i * 2] = (byte) (registers[start + i] >> 8);
						reply[i * 2 + 1] = (byte) registers[start + i];
					}
					break;
				case 0x10:
					start = word(data, 0);
					count = word(data, 2);
					for(int i = 0; i < count; i++) {
						registers[start + i] = word(data, 4 + i * 2);
					}
					break;
				}
				send(frame[2], frame[3], frame[4], frame[5], reply);
				if(frame[3] == 0x44 && registers[8] != 0) {
					send(frame[2], (byte) 0x41, (byte) 0, (byte) 0, data);
				}
			}
		} catch (IOException e) {
			//socat 已停止
		}
	}

	static int word(byte[] data, int at) {
		return ((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF);
	}

	static void send(byte UTag, byte RspFC, byte SNHigh, byte SNLow, byte[] data) throws Exception {
		byte[] frame = new byte[6 + data.length];
		frame[0] = (byte) 0xAA;
		frame[1] = (byte) frame.length;
		frame[2] = UTag;
		frame[3] = RspFC;
		frame[4] = SNHigh;
		frame[5] = SNLow;
		System.arraycopy(data, 0, frame, 6, data.length);
		out.write(frame);
		out.flush();
	}
}
