package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import model.Settings;

import org.junit.jupiter.api.Test;

/** Mailer against a server on 127.0.0.1:587 that offers STARTTLS and a login. */
class MailerTest {
	@Test
	void theLoginWaitsForStartTls() throws Exception {
		Settings.setEmail("owner@example.com");
		try (ServerSocket server = new ServerSocket(587, 1, InetAddress.getByName("127.0.0.1"))) {
			// The 20 s accept timeout ends the test if Mailer never connects.
			server.setSoTimeout(20000);
			Thread sender = new Thread(() -> Mailer.sendMail("Report", "text"));
			sender.start();
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				OutputStream out = client.getOutputStream();
				out.write("220 localhost\r\n".getBytes());
				in.readLine();
				out.write("250-localhost\r\n250-STARTTLS\r\n250 AUTH PLAIN LOGIN\r\n".getBytes());
				assertEquals("STARTTLS", in.readLine());
			}
			// The connection ends there, and the send fails with its dialog.
			Ui.answer(Messages.getString("Mailer.8"), "OK");
			sender.join();
		}
	}
}
