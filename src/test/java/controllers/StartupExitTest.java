/*
 * Starts the program in child JVMs through ExitProbe and checks the exit code and dialog text in
 * three cases: no system tray, no serial port, and the only port already held open. Each child
 * runs in a new mount namespace where an empty tmpfs covers /sys/class/tty, which hides the
 * machine's serial ports from it while pty links stay reachable.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The program started in a process of its own, where it ends with an error dialog. */
@Order(1)
class StartupExitTest {
	/** Runs the program with the machine's serial ports hidden from it, but for pty links. */
	static String run(int exitCode, String display) throws Exception {
		// "$0" and "$@" hand the java command added below through sh to exec, once the mount is
		// done.
		List<String> command = new ArrayList<>(List.of("unshare", "-m", "sh", "-c",
				"mount -t tmpfs none /sys/class/tty && exec \"$0\" \"$@\""));
		command.addAll(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"), "controllers.ExitProbe"));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		Process process = builder.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(exitCode, process.exitValue(), output);
		return output;
	}

	@Test
	void exitCodesForNoTrayNoPortAndBusyPort() throws Exception {
		// An Xvfb display :77 offers no tray, so exit code 78 is expected; the loop waits up to 5
		// s for its socket to appear.
		Process xvfb = new ProcessBuilder("Xvfb", ":77").start();
		try {
			for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X77").exists(); i++) Thread.sleep(50);
			assertTrue(run(78, ":77").contains(Messages.getString("ConnectionController.24")));
		} finally {
			xvfb.destroy();
		}
		String display = System.getenv("DISPLAY");
		assertTrue(run(74, display).contains(Messages.getString("ConnectionController.27")));
		Barrel barrel = new Barrel();
		barrel.start();
		SerialPort holder = SerialPort.getCommPort(barrel.portName);
		try {
			assertTrue(holder.openPort());
			assertTrue(run(74, display).contains(Messages.getString("ConnectionController.30")));
		} finally {
			holder.closePort();
			barrel.stop();
		}
	}
}
