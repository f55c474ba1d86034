/*
 * Builds one two-line row of a position list from a JSON position object. The top line holds the
 * position id and product name, with the amount on the right. The bottom line holds price, an
 * asterisk and quantity, with a red discount at the far right. Each row's background depends on
 * whether its index is even or odd, which gives a striped list.
 */
package pl.com.galnolix.sco.insco.sim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.JSONObject;

public class PositionRowPanel extends JPanel {

    Font smallFont = new Font("Calibri", Font.PLAIN, 12);
    Font boldFont = new Font("Calibri", Font.BOLD, 14);

    PositionRowPanel(JSONObject data, int width, int height, int index)
	{
		setLayout(new GridLayout(2, 1));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		int positionId = data.optInt("positionId");
		String name = data.optJSONObject("product").optString("name");
		String price = Double.toString(data.optDouble("price"));
		String amount = Double.toString(data.optDouble("amount"));
		String quantity;
		// A weighed position shows its weight in the quantity slot, and quantity is used only when
		// no weight key exists. For example, {weight: 0.5, quantity: 1} displays 0.5.
		if (data.has("weight"))
		{
			quantity = Double.toString(data.optDouble("weight"));
		} else
		{
			quantity = Double.toString(data.optDouble("quantity"));
		}
		String discount;
		// A discount of zero leaves the label empty, so a red figure appears only on discounted
		// positions.
		if (data.optDouble("discount") != 0)
		{
			discount = Double.toString(data.optDouble("discount"));
		} else
		{
			discount = "";
		}
		// Even indices (0, 2, 4…) get a fully transparent white, and odd ones get alpha 150, which
		// produces alternating stripes.
		if (index % 2 == 0)
		{
			setBackground(new Color(255, 255, 255, 0));
		} else
		{
			setBackground(new Color(255, 255, 255, 150));
		}

		// The numeric alignment arguments are SwingConstants values: 2 is LEFT, 4 is RIGHT and 0
		// is CENTER.
		JLabel positionIdLabel = new JLabel(Integer.toString(positionId), 2);
		positionIdLabel.setFont(boldFont);
		JLabel nameLabel = new JLabel("   " + name, 2);
		nameLabel.setFont(boldFont);
		JLabel quantityLabel = new JLabel(quantity, 4);
		quantityLabel.setFont(smallFont);
		JLabel priceLabel = new JLabel(price, 0);
		priceLabel.setFont(smallFont);
		JLabel xLabel = new JLabel("*", 0);
		xLabel.setFont(smallFont);
		JLabel amountLabel = new JLabel(amount, 4);
		amountLabel.setFont(boldFont);
		JLabel discountLabel = new JLabel(discount, 4);
		discountLabel.setFont(boldFont);
		discountLabel.setForeground(new Color(255, 0, 0, 255));

		// The inner panels use alpha-0 backgrounds so that the row's stripe colour shows through
		// them.
		JPanel firstRow = new JPanel(new BorderLayout());
		firstRow.setBackground(new Color(255, 255, 255, 0));
		firstRow.add(positionIdLabel, BorderLayout.WEST);
		firstRow.add(nameLabel, BorderLayout.CENTER);
		firstRow.add(amountLabel, BorderLayout.EAST);
		JPanel secondRow = new JPanel(new GridLayout(1, 3));
		secondRow.setBackground(new Color(255, 255, 255, 0));
		JPanel secondRowLeft = new JPanel(new GridLayout(1, 3));
		secondRowLeft.setBackground(new Color(255, 255, 255, 0));
		secondRowLeft.add(priceLabel);
		secondRowLeft.add(xLabel);
		secondRowLeft.add(quantityLabel);
		secondRow.add(secondRowLeft);
		// An empty label fills the middle cell of the three-column grid, which puts the discount
		// in the right third.
		secondRow.add(new JLabel());
		secondRow.add(discountLabel);

		this.add(firstRow);
		this.add(secondRow);

		// The preferred width is the given width minus 8 pixels, and the height is used unchanged.
		setPreferredSize(new Dimension(width - 8, height));
	}

}
