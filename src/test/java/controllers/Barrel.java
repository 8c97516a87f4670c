package controllers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The test's end of a socat pty pair whose other end is linked as /dev/ttyUSB<n>: it records what
 * the program sends and writes the barrel's lines.
 */
class Barrel {
	final String portName;
	private final File far = new File("barrel-pty");
	private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
	private Process socat;
	private FileOutputStream out;

	Barrel() {
		int n = 0;
		while (new File("/dev/ttyUSB" + n).exists()) n++;
		portName = "ttyUSB" + n;
	}

	void start() throws Exception {
		socat = new ProcessBuilder("socat", "PTY,link=/dev/" + portName + ",raw,echo=0",
				"PTY,link=" + far.getAbsolutePath() + ",raw,echo=0").inheritIO().start();
		for (int i = 0; i < 100 && !(far.exists() && new File("/dev/" + portName).exists()); i++)
			Thread.sleep(50);
		FileInputStream in = new FileInputStream(far);
		out = new FileOutputStream(far);
		Thread reader = new Thread(() -> {
			try {
				int c;
				while ((c = in.read()) >= 0)
					if (c != 'x') received.add("" + (char) c);
			} catch (IOException ex) {
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	void stop() throws Exception {
		socat.destroy();
		socat.waitFor();
	}

	/** Writes raw text, as the barrel sends it. */
	void write(String text) throws IOException {
		out.write(text.getBytes());
		out.flush();
	}

	void say(String... lines) throws IOException {
		for (String line : lines)
			write(line + "\r\n");
	}

	/** The next command the program sent, heartbeats left out, or null after 5 s. */
	String next() throws InterruptedException {
		return received.poll(5, TimeUnit.SECONDS);
	}

	void forget() {
		received.clear();
	}
}
