/*
 * Read-only table model over a list of Card objects, shown in five string columns: id, client,
 * fleet, registration number and card holder. setCards replaces the whole list and removeCard
 * drops cards by id, each firing a data change so the table redraws.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;


class CardTableModel extends DefaultTableModel {
	/**
	 * Holds Card objects; each row is a list position.
	 */
	private ArrayList cards = new ArrayList();

	public CardTableModel() {
		super();

		super.addColumn("Id");
		super.addColumn("Klient");
		super.addColumn("Flota");
		super.addColumn("Nr rejestracyjny");
		super.addColumn("Posiadacz karty");
	}


	/**
	 * Replaces the list with the array's cards in order; the array must not be null.
	 */
	public void setCards(Card[] _cards) {
		cards.clear();
		cards.ensureCapacity(_cards.length);
		for ( Card card : _cards) {
			cards.add(card);
		}
		fireTableDataChanged();
	}
	

	@Override
	public Object getValueAt(final int row, final int col) {
		// Columns 0 to 4 map to card fields; any other index yields "?".
		switch (col) {
			case 0 : return ((Card)cards.get( row )).getId();
			case 1 : return ((Card)cards.get( row )).getClientName();
			case 2 : return ((Card)cards.get( row )).getFleetName();
			case 3 : return ((Card)cards.get( row )).getRegistrationNumber();
			case 4 : return ((Card)cards.get( row )).getCardHolderName();
		}
		return "?";
	}


	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	@Override
	public int getRowCount(){
		// cards is still null while the superclass constructor runs, because field initializers
		// run after super(), so this check covers any call made then.
		return cards== null ? 0 : cards.size();
	}


	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	
	Card getCard(final int rowIndex){
		return (Card) cards.get( rowIndex );
	}

	/**
	 * Scans from the last row down so that removing an entry does not shift rows still to be
	 * checked; every card with a matching id is removed, and each removal fires a change.
	 */
	void removeCard(int row, String cardId) {
		for (row = cards.size() - 1; row >= 0; row--) {
			Card card = (Card)cards.get(row );
			if(card.getId().equals( cardId ) ){
				cards.remove( row );
				fireTableDataChanged();
			}
		}
	}

}
