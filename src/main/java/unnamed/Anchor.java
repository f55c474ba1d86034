package unnamed;

/**
 * Komponent w stałej odległości od lewej (górnej) krawędzi; rozmiar podany albo preferowany.
 * min i pref to odstępy od drugiej krawędzi (minimalny i preferowany).
 */
public class Anchor implements AbsoluteLayout.Axis {
	private final int lead;
	private final int size;
	private final int pref;

	public Anchor(int lead, int min, int pref) {
		this(lead, -1, min, pref);
	}

	public Anchor(int lead, int size, int min, int pref) {
		this.lead = lead;
		this.size = size;
		this.pref = pref;
	}

	@Override
	public int[] place(int length, int preferred) {
		return new int[] { lead, size < 0 ? preferred : size };
	}

	@Override
	public int required(int preferred) {
		return lead + (size < 0 ? preferred : size) + pref;
	}
}
