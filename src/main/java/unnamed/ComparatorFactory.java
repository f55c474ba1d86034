/*
 * Picks a primary and a secondary comparator for the chosen sort key and direction. It also holds
 * the Polish-locale collator that the name-based comparators read through their owner field. Each
 * create method returns the ascending class when the order is ASC and its reverse counterpart for
 * any other value, null included. ActionCommandHandler builds a new instance whenever a different
 * sort is confirmed.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ComparatorFactory {

    final StatusModule owner;

    public ComparatorFactory(StatusModule _statusModule, SortOrder _sort, GroupOrder _order) {
        super();
        this.owner = _statusModule;

		primary = null;
        secondary = null;
        
        sortOrder = null;
        sortKey = null;

		collator = null;
		
		// A Collator gives locale-aware ordering, so Polish letters with diacritics sort near
		// their base letter instead of after 'z' as plain String comparison would.
		collator = Collator.getInstance(new Locale("pl", "PL"));
		
		sortOrder = _order;
		sortKey = _sort;
		
		// Both a key and an order are needed; with either one null, the else branch uses the count
		// and position pair. For example, SHOP_NAME with ASC gives AltNameComparator as primary
		// and AltNameAscComparator as secondary.
		if (sortKey != null && sortOrder != null) {
			switch (sortKey) {
			case SHOP_NUMBER:
				primary = createPositionOrderComparator();
				secondary = createPositionComparator();
				break;
			case POS_NUMBER:
				primary = createCountComparator();
				secondary = createPositionComparator();			
				break;
			case CITY_NAME:
				primary = createNameOrderComparator();
				secondary = createNameComparator();
				break;
			case SHOP_NAME:
				primary = createAltNameComparator();
				secondary = createAltNameAscComparator();
				break;
			case POS_NAME:
				primary = createCityComparator();
				secondary = createPositionComparator();				
				break;
			// Any key not listed above gets the same pair as SHOP_NUMBER.
			default:
				primary = createPositionOrderComparator();
				secondary = createPositionComparator();
				break;
			}
		} else {
			primary = createCountComparator();
			secondary = createPositionComparator();
		}
		
	}
    
    /**
     * As in every create method here, any order other than ASC, null included, selects the reverse
     * class.
     */
    private Comparator createPositionComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new PositionAscComparator(this);
		} else {
			return new ReversePositionComparator(this);
		}
	}

	private Comparator createPositionOrderComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new PositionOrderComparator(this);
		} else {
			return new ReversePositionOrderComparator(this);
		}
	}

	private Comparator createCountComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new CountComparator(this);
		} else {
			return new ReverseCountComparator(this);
		}
	}

	private Comparator createNameComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new NameAscComparator(this);
		} else {
			return new ReverseNameAscComparator(this);
		}
	}

	private Comparator createNameOrderComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new NameComparator(this);
		} else {
			return new ReverseNameComparator(this);
		}
	}

	private Comparator createAltNameComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new AltNameComparator(this);
		} else {
			return new ReverseAltNameComparator(this);
		}
	}

	private Comparator createAltNameAscComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new AltNameAscComparator(this);
		} else {
			return new ReverseAltNameAscComparator(this);
		}
	}

	private Comparator createCityComparator() {
		if (sortOrder == GroupOrder.ASC) {
			return new CityComparator(this);
		} else {
			return new ReverseCityComparator(this);
		}
	}

	/**
	 * Every primary comparator built here casts its arguments to SortEntry and every secondary one
	 * casts to ShopRecord, so each must be used on a list of the matching type.
	 */
	Comparator getPrimary() {
		return primary;
	}

	public Comparator getSecondary() {
		return secondary;
	}

	public SortOrder getSortKey() {
		return sortKey;
	}

	public GroupOrder getSortOrder() {
		return sortOrder;
	}

    Comparator primary = null;
    Comparator secondary = null;

	private SortOrder sortKey = null;
    private GroupOrder sortOrder = null;

    /**
     * Read by the name comparators at compare time through their owner reference.
     */
    Collator collator = null;

}
