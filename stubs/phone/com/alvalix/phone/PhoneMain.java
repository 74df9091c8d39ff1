/*
 * The start: runs the app under Robolectric as a phone would (Phone, PhoneDevice) and reads typed
 * commands from standard input, one a line (README lists them).
 */
package com.alvalix.phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

public class PhoneMain {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(PhoneRunner.class)
	public static class Session {

		@Test
		public void run() throws Exception {
			dalvik.system.CloseGuard.setEnabled(false);
			Phone phone = new Phone(new PhoneDevice(new File(System.getProperty("phone.media", "media"))));
			phone.launch();
			System.out.print(phone.news() + phone.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			String line;
			System.out.print("> ");
			System.out.flush();
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.equals("quit")) {
					break;
				}
				if (!line.isEmpty() && !line.startsWith("#")) {
					try {
						if (command(phone, line)) {
							System.out.print(phone.screen());
						}
					} catch (RuntimeException e) {
						System.out.println("! " + e);
					}
					System.out.print(phone.news());
				}
				System.out.print("> ");
				System.out.flush();
			}
			System.out.println();
		}
	}

	/** Carries out one command; true when the screen is to be printed after it. */
	static boolean command(Phone phone, String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		// a key with spaces is quoted: type "Enter Choice #1" Pizza
		String[] two = arg.startsWith("\"") ? arg.substring(1).split("\"\\s*", 2) : arg.split("\\s+", 2);
		switch (w[0]) {
		case "screen":
		case "s":
			return true;
		case "tap":
			phone.tap(arg);
			return true;
		case "type":
			phone.type(two[0], two.length > 1 ? two[1] : "");
			return false;
		case "pick":
			int last = arg.lastIndexOf(' ');
			phone.pick(last < 0 ? null : arg.substring(0, last), Integer.parseInt(arg.substring(last + 1)));
			return true;
		case "swipe":
			phone.swipe(!arg.equals("back"));
			return true;
		case "drag":
			String[] d = arg.split("\\s+");
			phone.drag(d[0], Float.parseFloat(d[1]), Float.parseFloat(d[2]));
			return true;
		case "pull":
			phone.pull(arg);
			return true;
		case "back":
			phone.back();
			return true;
		case "open":
			phone.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), arg), phone.foreground(), -1);
			phone.settle();
			return true;
		case "restart":
			phone.restart();
			return true;
		case "wait":
			phone.waitScreen(arg.isEmpty() ? 10 : Double.parseDouble(arg));
			return true;
		case "sleep":
			phone.sleep(Double.parseDouble(arg));
			return true;
		case "png":
			phone.png(new File(arg));
			System.out.println("wrote " + arg);
			return false;
		case "result":
			phone.result(arg.isEmpty() ? null : arg);
			return true;
		case "place":
			String[] p = arg.split("\\s+", 5);
			phone.device.place(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]), p[4], p[3]);
			return false;
		case "country":
			phone.device.country(arg);
			return false;
		case "sms":
			System.out.println("SMS: " + phone.device.sms(arg));
			return false;
		case "sim":
			phone.device.sim(arg);
			return false;
		default:
			System.out.println("commands: screen|s, tap ID|TEXT, type ID TEXT, pick [ID] N, swipe [back], drag ID FROM TO, pull ID, back, "
					+ "open CLASS, restart, wait [S], sleep S, png FILE, result [FILE], place ZIP LAT LON CC CITY, "
					+ "country ISO, sim NUMBER, sms NUMBER, quit");
			return false;
		}
	}
}
