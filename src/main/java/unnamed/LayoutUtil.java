/*
 * Arranges a container's children, taken in row-major order, into a SpringLayout grid. Each column
 * gets the width of its widest cell and each row the height of its tallest cell, with cells
 * separated by the pads and offset by initialX and initialY. The container's own east and south
 * edges are then tied to the grid's total so the container sizes to it. layoutGrid only delegates.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

//--- siatka na SpringLayout: kolumny i wiersze dopasowane do najszerszego/najwyzszego elementu
public class LayoutUtil {

    public static void makeCompactGrid(Container parent, int rows, int cols,
            int initialX, int initialY, int xPad, int yPad) {
        if (!(parent.getLayout() instanceof SpringLayout)) {
            return; // siatka tylko dla SpringLayout; inny układ zostaje bez zmian
        }
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                // The first pass finds the column width as Spring.max over all its cells. The
                // second pass gives every cell in the column that same X and width.
                width = Spring.max(width, getConstraints(parent, r, c, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // The next column starts after this one plus xPad. For example, initialX 5, widths 80
            // and 120 and xPad 4 place the columns at 5 and 89, and x ends at 213.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, getConstraints(parent, r, c, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        // SOUTH and EAST take the final y and x, which include one trailing pad, so the
        // container's preferred size covers the whole grid.
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    public static void layoutGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad, int yPad) { makeCompactGrid(parent, rows, cols, initialX, initialY, xPad, yPad); }

    private static SpringLayout.Constraints getConstraints(Container parent, int row, int col, int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // The index row*cols+col requires the container to hold at least rows*cols children; with
        // fewer, getComponent throws ArrayIndexOutOfBoundsException.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
