/*
 * Splits one incoming record into the parts of a document update: single records for the header,
 * contractor link, complement status and quantity options, plus lists of positions, document texts
 * and position texts. DocumentUpdate reads these fields, and affectsStock tells it whether stock
 * period checks are needed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class DocumentUpdateRequest {
	/**
	 * A null record means that section is absent, and the lists start empty so callers can loop
	 * without null checks.
	 */
	public DataRecord documentRecord = null;
	public DataRecord contractorRecord = null;
	public DataRecord complementRecord = null;
	public DataRecord quantityRecord = null;
	public ArrayList positions = new ArrayList();
	public ArrayList documentTexts = new ArrayList();
	public ArrayList positionTexts = new ArrayList();

	public DocumentUpdateRequest() {
	}

	/**
	 * Dok is read whenever the field is present; the other single records are read only when their
	 * value is also non-null.
	 */
	public DocumentUpdateRequest(DataRecord record) {
		if (record.hasField("Dok")) {
			this.documentRecord = record.getRecord("Dok");
		}

		if (record.hasField("DokKontr") && record.getValue("DokKontr") != null) {
			this.contractorRecord = record.getRecord("DokKontr");
		}

		if (record.hasField("IsComplementStatusUpdate") && record.getValue("IsComplementStatusUpdate") != null) {
			this.complementRecord = record.getRecord("IsComplementStatusUpdate");
		}
		if (record.hasField("CzyNadpisacIlosciRzeczywisteDostawy") && record.getValue("CzyNadpisacIlosciRzeczywisteDostawy") != null) {
			this.quantityRecord = record.getRecord("CzyNadpisacIlosciRzeczywisteDostawy");
		}
		// Only references are copied into these lists, so the records are shared with the source
		// list.
		this.positions.clear();
		if (record.hasField("PozDok")) {
			DataRecordList list = record.getList("PozDok");
			for (int i = 0; i < list.size(); i++) {
				this.positions.add((DataRecord) list.get(i));
			}
		}
		this.documentTexts.clear();
		if (record.hasField("TekstDok")) {
			DataRecordList list = record.getList("TekstDok");
			for (int i = 0; i < list.size(); i++) {
				this.documentTexts.add((DataRecord) list.get(i));
			}
		}
		this.positionTexts.clear();
		if (record.hasField("TekstPoz")) {
			DataRecordList list = record.getList("TekstPoz");
			for (int i = 0; i < list.size(); i++) {
				this.positionTexts.add((DataRecord) list.get(i));
			}
		}
	}

	/**
	 * Returns true as soon as the header names Aktywny, TypDok or MagId, or any position names
	 * TowId, TypPoz, IloscMinus or IloscPlus, matched case-insensitively. A request whose
	 * positions carry only Kolejnosc and a text field yields false.
	 */
	public boolean affectsStock() {
		boolean affects = false;
		if (this.documentRecord != null) {
			for (Iterator i = this.documentRecord.getFields(); i.hasNext();) {
				RecordField field = (RecordField) i.next();
				if (field.getName().equalsIgnoreCase("Aktywny") || field.getName().equalsIgnoreCase("TypDok")
						|| field.getName().equalsIgnoreCase("MagId")) {
					affects = true;
					break;
				}
			}
		}

		if (!affects) {
			for (int j = 0; j < this.positions.size(); j++) {
				for (Iterator i = ((DataRecord) this.positions.get(j)).getFields(); i.hasNext();) {
					RecordField field = (RecordField) i.next();
					if (field.getName().equalsIgnoreCase("TowId") || field.getName().equalsIgnoreCase("TypPoz")
							|| field.getName().equalsIgnoreCase("IloscMinus") || field.getName().equalsIgnoreCase("IloscPlus")) {
						affects = true;
						// This break leaves only the field loop; the position loop keeps going but
						// cannot change the result.
						break;
					}
				}
			}
		}
		return affects;
	}
}
