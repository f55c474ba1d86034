/*
 * Restyles a scroll bar to show only a white thumb: the track is left unpainted, and both arrow
 * buttons are one shared zero-size button.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

class WhiteThumbScrollBarUI extends BasicScrollBarUI {

	private JButton arrowButton = new ZeroSizeButton();

	WhiteThumbScrollBarUI()
	{
	}

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle bounds)
	{
		g.setColor(Color.WHITE);
		// The thumb is inset 4 pixels on each side, so a 16x100 thumb area paints a white 8x92
		// rectangle.
		g.fillRect(bounds.x + 4, bounds.y + 4, bounds.width - 8, bounds.height - 8);
	}

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle bounds)
	{
	}

    @Override
    protected JButton createDecreaseButton(int orientation)
	{
		return arrowButton;
	}

    @Override
    protected JButton createIncreaseButton(int orientation)
	{
		return arrowButton;
	}

}
