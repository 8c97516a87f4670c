/*
 * Shows a section title in a bold 20-point label colored from the settings, above a panel that
 * stretches an image strip over the remaining space, all on white.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import model.Settings;

public class TitleComponent extends JPanel {

	private class SplitterPanel extends JPanel {
		
		private BufferedImage bimage;
		
		public SplitterPanel(){
			try {
				// If reading fails, the stack trace is printed and bimage stays null, so no strip
				// is drawn.
				bimage = ImageIO.read(new File("ico/pasek2.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			g.setColor(Color.WHITE);
			g.drawRect(0, 0, getWidth(), getHeight());
			
			if(bimage == null) return;
			// The image is rescaled to the panel's current size on every paint, so the strip
			// follows resizes while bimage keeps the original.
			Image dimg = bimage.getScaledInstance(getWidth(), getHeight(), Image.SCALE_SMOOTH);
			g.drawImage(dimg, 0, 0, null);
		}
	}
	
	public TitleComponent(String title) {
		setLayout(new BorderLayout(0, 0));
		
		JLabel titleLbl = new JLabel(title);
		titleLbl.setFont(new Font("Segoe WP", Font.BOLD, 20));
		titleLbl.setForeground(Settings.getFontColor());
		// This leaves 5 pixels before the text and 10 below it, the gap above the strip.
		titleLbl.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 0));
		titleLbl.setBackground(Color.WHITE);
		add(titleLbl, BorderLayout.NORTH);
		
		SplitterPanel splitterPanel = new SplitterPanel();
		add(splitterPanel, BorderLayout.CENTER);
		this.setBackground(Color.WHITE);
		splitterPanel.setBackground(Color.WHITE);
	}
}
