/*
 * A round 15-pixel toggle that flips between checked and unchecked on each mouse click and draws a
 * filled dot when checked. It starts checked and tells every action listener after each flip.
 */
package view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import model.Settings;

public class CustomCheckBox extends AbstractButton {

	private final Color BORDER_COLOR = Settings.getFontColor();
	private final Color BACKGROUND_COLOR = new Color(240, 248, 255);
	
	private boolean checked;
	
	/**
	 * The anonymous listener below uses this reference because a bare this there would mean the
	 * listener, not the box.
	 */
	private final CustomCheckBox thisElement = this;
	
	public CustomCheckBox() {
		Dimension dim = new Dimension(15,15);
		this.setMinimumSize(dim);
		this.setPreferredSize(dim);
		this.setMaximumSize(dim);
		checked = true;
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Each click flips the state and repaints, then sends one ACTION_PERFORMED event
				// with the box as source and an empty command to each listener.
				checked = !checked;
				repaint();
				ActionEvent actionEvent = new ActionEvent(thisElement, ActionEvent.ACTION_PERFORMED, "");
				for(ActionListener listener: getActionListeners())
					listener.actionPerformed(actionEvent);
			}
			@Override
			public void mouseEntered(MouseEvent evt) {}
			@Override
			public void mouseExited(MouseEvent evt) {}
			@Override
			public void mousePressed(MouseEvent evt) {}
			@Override
			public void mouseReleased(MouseEvent evt) {}
		});
	}
	
	@Override
	public void paint(Graphics g) {
		
		Graphics2D g2d = (Graphics2D) g;
		g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
		
		g.setColor(BACKGROUND_COLOR);
		g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(BORDER_COLOR);
		g.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
		// The dot is inset 3 pixels on each side, so on a 15 by 15 box it is a 9 by 9 circle in
		// the outline color still set on g.
		if(checked)
			g.fillOval(3, 3, getWidth() - 6, getHeight() - 6);
		
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Only the stored state changes here; unlike a click, it does not call any listener.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	@Override
	protected void fireActionPerformed(ActionEvent evt){
		ActionListener[] listeners = this.getActionListeners();
		System.out.println(listeners.length);
        for(ActionListener listener: listeners)
        	listener.actionPerformed(evt);
	}
	
}
