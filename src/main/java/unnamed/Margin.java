package unnamed;

/**
 * Komponent rozciągnięty między krawędziami, z podanymi odstępami od obu;
 * min - najmniejszy rozmiar, pref - preferowany.
 */
public class Margin implements AbsoluteLayout.Axis {
	private final int lead;
	private final int trail;
	private final int min;
	private final int pref;

	public Margin(int lead, int trail, int min) {
		this(lead, trail, min, min);
	}

	public Margin(int lead, int trail, int min, int pref) {
		this.lead = lead;
		this.trail = trail;
		this.min = min;
		this.pref = pref;
	}

	@Override
	public int[] place(int length, int preferred) {
		return new int[] { lead, Math.max(min, length - lead - trail) };
	}

	@Override
	public int required(int preferred) {
		return lead + pref + trail;
	}
}
