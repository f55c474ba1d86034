/*
 * Immutable result of a selection: the dialog that produced it, the card's model row, its id and
 * the print data built from its details.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import unnamed.CardPrintData;

class SelectedCard {
	final CardSelectionPanel owner;
	final int rowIndex;
	final String cardId;
	final CardPrintData cardData;

	SelectedCard(CardSelectionPanel panel, int _rowIndex, String _cardId,
			CardPrintData _cardData) {
		super();
		owner = panel;
		cardId = _cardId;
		cardData = _cardData;
		rowIndex = _rowIndex;
	}
}
