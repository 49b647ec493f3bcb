// Drives a D80 board through the SDK: java -cp "target/classes:target/dependency/*" example/D80Example.java [PORT]
import java.util.Arrays;

import com.example.sdk_d80.D80;
import com.example.sdk_d80.RelayData;

public class D80Example {
	public static void main(String[] args) throws Exception {
		// A port given on the command line goes to OpenIODevDebug, otherwise OpenIODev is called.
		// The result is only printed, so the later calls run even if opening failed.
		boolean opened = args.length > 0 ? D80.OpenIODevDebug(args[0]) : D80.OpenIODev();
		System.out.println("OpenIODev: " + opened);
		System.out.println("showLog: " + D80.showLog());
		System.out.println("PingDev: " + Arrays.toString(D80.PingDev()));
		System.out.println("SetParameter(10, 1): " + D80.SetParameter(10, 1));
		// The lambda stays registered until RemoveCallBackIOData at the end, so reports that
		// arrive between the two calls are printed.
		System.out.println("CallBackIOData: " + D80.CallBackIOData(datas -> System.out.println("IO report: " + Arrays.toString(datas))));
		RelayData[] relays = {new RelayData(), new RelayData()};
		// Only the second entry gets TimeS, PWM and Period; the first is left as constructed.
		relays[1].TimeS = 100;
		relays[1].PWM = 20;
		relays[1].Period = 50;
		System.out.println("SetOutput(1, 2): " + D80.SetOutput((byte) 1, (byte) 2, relays));
		// ReadIO repeats SetOutput's two arguments, reading back the entries just written.
		System.out.println("ReadIO(1, 2): " + Arrays.toString(D80.ReadIO((byte) 1, (byte) 2)));
		System.out.println("ReadParameter: " + Arrays.toString(D80.ReadParameter()));
		System.out.println("RemoveCallBackIOData: " + D80.RemoveCallBackIOData());
	}
}
