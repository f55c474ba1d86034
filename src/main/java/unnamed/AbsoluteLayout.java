/*
 * Places each component according to the constraints registered for it. layoutContainer asks the
 * component's horizontal and vertical Axis for a position and size within the container's inner
 * area. preferredLayoutSize takes, on each axis, the largest length any component's Axis requires,
 * then adds the insets. Components without constraints are neither placed nor counted.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Układ komponentów przyklejonych do krawędzi kontenera (w stylu VS4E GroupLayout).
 * Każdy komponent dostaje ComponentConstraints: opis osi poziomej i pionowej
 * (Anchor - od lewej/górnej krawędzi, Extent - od prawej/dolnej, Margin - rozciągnięty między nimi).
 */
public class AbsoluteLayout implements LayoutManager2 {

	/** Położenie komponentu na jednej osi. */
	public interface Axis {
		/** Zwraca {pozycja, rozmiar} dla długości kontenera i preferowanego rozmiaru komponentu. */
		int[] place(int length, int preferred);

		/** Długość kontenera potrzebna komponentowi. */
		int required(int preferred);
	}

	/**
	 * Keyed by component identity as given to add; entries leave only through
	 * removeLayoutComponent.
	 */
	private final Map<Component, ComponentConstraints> constraints = new HashMap<Component, ComponentConstraints>();

	@Override
	public void addLayoutComponent(Component comp, Object constr) {
		// Constraints must be ComponentConstraints or the cast throws ClassCastException. Adding
		// the same component again replaces its constraints.
		constraints.put(comp, (ComponentConstraints) constr);
	}

	/**
	 * Adds by name register nothing, so such components are skipped by both layout and size
	 * calculation.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		int height = parent.getHeight() - in.top - in.bottom;
		for (Component comp : parent.getComponents()) {
			ComponentConstraints c = constraints.get(comp);
			if (c == null) {
				continue;
			}
			Dimension pref = comp.getPreferredSize();
			int[] h = c.horizontal.place(width, pref.width);
			int[] v = c.vertical.place(height, pref.height);
			// Axis positions are relative to the inner area, so the insets are added back: a left
			// inset of 4 and a horizontal position of 10 put the component at x 14.
			comp.setBounds(in.left + h[0], in.top + v[0], h[1], v[1]);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int width = 0;
		int height = 0;
		for (Component comp : parent.getComponents()) {
			ComponentConstraints c = constraints.get(comp);
			if (c == null) {
				continue;
			}
			Dimension pref = comp.getPreferredSize();
			width = Math.max(width, c.horizontal.required(pref.width));
			height = Math.max(height, c.vertical.required(pref.height));
		}
		Insets in = parent.getInsets();
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// The minimum is the same as the preferred size, so this layout reports no smaller size it
		// could shrink to.
		return preferredLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		// No upper limit on the container's size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, so there is nothing to clear; sizes are recomputed on every call.
	 */
	@Override
	public void invalidateLayout(Container target) {
	}
}
