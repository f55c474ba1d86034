package unnamed;

/**
 * Więzy komponentu w AbsoluteLayout: oś pozioma i pionowa.
 */
public class ComponentConstraints {
	final AbsoluteLayout.Axis horizontal;
	final AbsoluteLayout.Axis vertical;

	public ComponentConstraints(AbsoluteLayout.Axis horizontal, AbsoluteLayout.Axis vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}
}
