package view;

import java.awt.Color;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class SplashScreen extends JDialog {

	JLabel label = null;
	
	public SplashScreen() {
		// Shows four images in turn for 800 ms each, about 3.2 s in total, timed on its own thread,
		// then disposes of the dialog. The dialog itself is only touched on the event thread.
		new Thread(()->{
			ImageIcon[] splashes = {
					new ImageIcon("ico/splash1.png"),
					new ImageIcon("ico/splash2.png"),
					new ImageIcon("ico/splash3.png"),
					new ImageIcon("ico/splash4.png")
			};
			SwingUtilities.invokeLater(()->{
				label = new JLabel();
				setBackground(Color.WHITE);
				label.setBackground(Color.WHITE);
				setUndecorated(true);
				label.setIcon(splashes[0]);
				add(label);
				pack();

				setLocation(Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getWidth() / 2,
						Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getHeight() / 2);

				setVisible(true);
			});
			for(int i = 1; i <= 3; ++i){
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}

				// i only goes up to 3, so this picks images 1 to 3 after the first.
				int next = i;
				SwingUtilities.invokeLater(()->{
					label.setIcon(splashes[next%4]);
					invalidate();
				});
			}
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
			}
			SwingUtilities.invokeLater(this::dispose);
		}).start();
	}

}
