/*
 * Paints the panel as a rounded rectangle filled with its background colour and outlined in the
 * border colour, at the given arc and stroke thickness. Opacity is turned off so Swing paints what
 * lies behind the cut corners, and the drawing uses a disposable copy of the graphics context.
 */
package view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel whose background is a rounded rectangle with a border of the given colour and thickness.
 */
public class RoundedPanel extends JPanel {

	private Color borderColor;
	private int arc;
	private int thickness;

	public RoundedPanel(Color _borderColor, int _arc, int _thickness) {
		borderColor = _borderColor;
		arc = _arc;
		thickness = _thickness;
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The thickness is taken off both sizes so the centred stroke is not clipped at the right
		// and bottom edges; e.g. 100 x 40 with thickness 2 gives a 98 x 38 outline.
		int w = getWidth() - thickness;
		int h = getHeight() - thickness;
		g2d.setColor(getBackground());
		g2d.fillRoundRect(0, 0, w, h, arc, arc);
		g2d.setColor(borderColor);
		g2d.setStroke(new BasicStroke(thickness));
		g2d.drawRoundRect(0, 0, w, h, arc, arc);
		g2d.dispose();
	}
}
