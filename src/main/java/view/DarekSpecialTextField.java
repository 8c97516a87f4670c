/*
 * A text field bordered only by an underline with short end ticks rising to three quarters of its
 * height, in the settings font color.
 */
package view;

import java.awt.Graphics;

import javax.swing.JTextField;

import model.Settings;

public class DarekSpecialTextField extends JTextField {

	@Override
	public void paintBorder(Graphics g) {
		g.setColor(Settings.getFontColor());
		g.drawLine(0, getHeight() - 1, 0, 3*getHeight()/4);
		g.drawLine(this.getWidth() - 1, getHeight() - 1, getWidth() - 1, 3*getHeight()/4);
		g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
	}
	
}
