/*
 * Runs the program's entry point while a daemon thread scans every showing window each 300 ms,
 * prints the message of any option pane it holds and clicks its OK button on the event thread. As
 * a daemon, the presser never keeps the JVM alive on its own.
 */
package controllers;

import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import main.Main;

/** Starts the program as main.Main does; prints each dialog's message and presses its OK. */
public class ExitProbe {
	public static void main(String[] args) {
		Thread presser = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					JOptionPane pane = window.isShowing() ? Ui.find(window, JOptionPane.class, p -> true) : null;
					if (pane == null) continue;
					System.out.println("dialog: " + pane.getMessage());
					AbstractButton ok = Ui.find(window, AbstractButton.class, b -> "OK".equals(b.getText()));
					SwingUtilities.invokeLater(ok::doClick);
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
					return;
				}
			}
		});
		presser.setDaemon(true);
		presser.start();
		Main.main(args);
	}
}
