/*
 * A JButton whose preferred size is always 0x0, so layouts that use preferred size give it no
 * space.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.Dimension;

import javax.swing.JButton;

class ZeroSizeButton extends JButton {

    ZeroSizeButton()
	{
		super();
	}

    @Override
    public Dimension getPreferredSize()
	{
		return new Dimension(0, 0);
	}

}
