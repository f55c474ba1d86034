/*
 * Applies one request's changes to a stored document and its related rows, which are the header,
 * the contractor link, positions, document texts and position texts, then saves them together.
 * updateDocument loads each existing row, refreshes it, overlays the request's fields with
 * applyRecord and queues it. Every queued row must carry the same DokId, which is taken from the
 * first section that supplies one. Before writing, it rejects documents dated on or before the
 * configured closed-period end. It then saves the header, contractor, positions, document texts
 * and position texts in that order, and counts the saved rows per section in the result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class DocumentUpdate {

	/**
	 * Returns a result with success false and no counters when nothing was queued. It throws when
	 * no section yields a DokId, when sections disagree on it, when a concurrency or status check
	 * fails, or when any save fails.
	 */
	public static DocumentUpdateResult updateDocument(DbConnection db, DocumentUpdateRequest request) throws Exception {
		DocumentUpdateResult result = new DocumentUpdateResult();

		int doc_id_count = 0;
		// Holds the DokId set by the first section that yields a valid row; every later section
		// must match it exactly.
		Integer doc_id = null;

		ReceiptHeader doc = null;
		Company doc_cont = null;
		ArrayList pos_list = new ArrayList();
		ArrayList doc_text_list = new ArrayList();
		ArrayList pos_text_list = new ArrayList();
		// Set only when at least one row passed validation, and it alone decides whether anything
		// is saved.
		boolean need_to_write = false;

		if (request.documentRecord != null) {
			if (request.documentRecord.hasField("DokId") && request.documentRecord.getValue("DokId") != null) {
				// A load or refresh failure of any kind leaves doc null, so the header section is
				// skipped instead of aborting the update.
				try {
					doc = ReceiptHeader.load(request.documentRecord.getInt("DokId"), db, false);
					doc.refresh();
				} catch (Throwable ex) {
					doc = null;
				}
				if (doc != null) {
					// These checks run only when the complement record has
					// IsComplementStatusUpdate set to true and the document record has Opcja1,
					// which selects the precondition.
					if (request.complementRecord != null && request.complementRecord.hasField("IsComplementStatusUpdate")) {
						Boolean is_update = request.complementRecord.getBoolean("IsComplementStatusUpdate");

						if (request.documentRecord.hasField("Opcja1") && is_update) {
							int update_type = request.documentRecord.getInt("Opcja1");

							if(doc.getExists() == 0) { throw new Exception("[aktualizujDokument] Dokument zostal usuniety"); }
							// Update type 3 needs the stored status to still be 0 or 2; a stored
							// status of 3, for example, rejects it.
							if(update_type == 3 && (doc.getStatus() != 0 && doc.getStatus() != 2)) { throw new Exception("[aktualizujDokument] Status dokumentu zostal zmieniony"); }
							if(update_type == 6) {
								Date edo_ref_dt = null;
								if(request.documentRecord != null && request.documentRecord.hasField("Zmiana")) {
									edo_ref_dt = request.documentRecord.getDate("Zmiana");
								}

								if(doc.getStatus() != 3) { throw new Exception("[aktualizujDokument] Status dokumentu zostal zmieniony"); }
								// Zmiana works as an optimistic-concurrency stamp: when supplied,
								// it must equal the stored audit date exactly, so any save made
								// since the client read the document causes rejection. Omitting
								// Zmiana skips this check.
								if(edo_ref_dt != null && edo_ref_dt.compareTo(doc.getAuditDate()) != 0) { throw new Exception("[aktualizujDokument] Dokument zostal zmieniony"); }
							}
						}
					}

					doc_id = doc.getId();

					if(request.quantityRecord != null && request.quantityRecord.hasField("CzyNadpisacIlosciRzeczywisteDostawy")) {
						// A value of -1 disables these checks. Any other value requires the
						// document to still exist and, when Zmiana is given, to be unchanged.
						int ptype = request.quantityRecord.getInt("CzyNadpisacIlosciRzeczywisteDostawy");
						if(ptype != -1) {
							Date edo_ref_dt = null;
							if(request.documentRecord != null && request.documentRecord.hasField("Zmiana")) {
								edo_ref_dt = request.documentRecord.getDate("Zmiana");
							}

							if(doc.getExists() == 0) { throw new Exception("[aktualizujDokument] Dokument zostal usuniety"); }
							if(edo_ref_dt != null && edo_ref_dt.compareTo(doc.getAuditDate()) != 0) { throw new Exception("[aktualizujDokument] Dokument zostal zmieniony"); }
							// With 0, the update is rejected if any item attribute returned by
							// findAll for this document with 51 already holds actual quantities.
							if(ptype == 0) {
								ArrayList quant = ItemAttribute.findAll(doc_id.intValue(), 51, db, false);
								for (Iterator it = quant.iterator(); it.hasNext(); ) {
									ItemAttribute attr = (ItemAttribute)it.next();

									if(!attr.getActualQuantities().isEmpty()) {
										throw new Exception("[aktualizujDokument] Dokument posiada ju\u017c ilosci rzeczywiste");
									}
								}
							}
						}
					}

					// The header's fields are overlaid only after every check has passed, so a
					// rejected request never modifies the loaded header.
					doc.applyRecord(request.documentRecord);
					need_to_write = true;
				}
			}
		}
		if(request.contractorRecord != null && request.contractorRecord.hasField("DokId") && request.contractorRecord.getValue("DokId") != null &&
			request.contractorRecord.hasField("KontrId") && request.contractorRecord.getValue("KontrId") != null
		) {
			// An existing contractor link for this DokId is updated; otherwise a new one is built
			// from the record.
			doc_cont = Company.findByDocId(db, request.contractorRecord.getInt("DokId"), false);
			if(doc_cont == null) {
				doc_cont = new Company();
			}
			
			doc_cont.refresh();
			doc_cont.applyRecord(request.contractorRecord);
			// The link is dropped without error when its document or its Kontrahent does not
			// exist.
			if(ReceiptHeader.find(db, doc_cont.getId(), false) == null ||
				Kontrahent.find(db, doc_cont.getContractorId(), false) == null
			) {
				doc_cont = null;
			} else {
				need_to_write = true; 

				if(doc_id == null) {
					doc_id = doc_cont.getId(); 
				} else if(doc_id.intValue() != doc_cont.getId().intValue()) {
					throw new Exception("[aktualizujDokument] [DokKontr] DokId niezgodne");
				}
			}
		}
		// Positions missing DokId or Kolejnosc are skipped. Unlike texts, a position that does not
		// already exist is skipped and never created.
		for (int i = 0; i < request.positions.size(); i++) {
			DataRecord posrc = (DataRecord) request.positions.get(i);
			if(!posrc.hasField("DokId") || posrc.getValue("DokId") == null ||
				!posrc.hasField("Kolejnosc") || posrc.getValue("Kolejnosc") == null
			) { continue; }

			DocumentItem pos = DocumentItem.find(db, posrc.getInt("DokId"), posrc.getInt("Kolejnosc"), false);
			if (pos != null) {
				pos.refresh();
				pos.applyRecord(posrc);
				// Runs after applyRecord, so it tests the new values: the position is dropped if
				// its document is gone, or if the record sets TowId to a product that does not
				// exist.
				if (ReceiptHeader.find(db, pos.getDocumentId(), false) == null ||
					(posrc.hasField("TowId") && Product.find(db, pos.getProductId(), false) == null)
				) { continue; }

				pos_list.add(pos);
				need_to_write = true;

				if (doc_id != null) {
					if (doc_id.intValue() != pos.getDocumentId()) {
						throw new Exception("[aktualizujDokument] [PozDok] DokId niezgodne");
					}
				} else {
					doc_id = pos.getDocumentId();
				}
			}
		}
		for (int i = 0; i < request.documentTexts.size(); i++) {
			DataRecord txtrc = (DataRecord) request.documentTexts.get(i);
			if (!txtrc.hasField("DokId") || txtrc.getValue("DokId") == null ||
				!txtrc.hasField("Znaczenie") || txtrc.getValue("Znaczenie") == null
			) { continue; }

			// Document texts are keyed by DokId and Znaczenie, and a missing one is created, so
			// this section can insert rows.
			DocumentAttribute txt = DocumentAttribute.find(db, txtrc.getInt("DokId"), txtrc.getInt("Znaczenie"), false);
			if(txt == null) {
				txt = new DocumentAttribute();
			}
			txt.refresh();
			txt.applyRecord(txtrc);
			if (ReceiptHeader.find(db, txt.getDocumentId(), false) == null) { continue; }
			doc_text_list.add(txt);
			need_to_write = true;

			if(doc_id != null) {
				if (doc_id.intValue() != txt.getDocumentId()) {
					throw new Exception("[aktualizujDokument] [TekstDok] DokId niezgodne");
				}
			} else {
				doc_id = Integer.valueOf(txt.getDocumentId());
			}
		}
		for (int i = 0; i < request.positionTexts.size(); i++) {
			DataRecord txtrc = (DataRecord) request.positionTexts.get(i);
			if (!txtrc.hasField("DokId") || txtrc.getValue("DokId") == null ||
				!txtrc.hasField("Kolejnosc") || txtrc.getValue("Kolejnosc") == null ||
				!txtrc.hasField("Znaczenie") || txtrc.getValue("Znaczenie") == null
			) { continue; }

			// Position texts are keyed by DokId, Kolejnosc and Znaczenie, and each is kept only
			// when its position already exists.
			ItemAttribute txt = ItemAttribute.find(txtrc.getInt("DokId"), txtrc.getInt("Kolejnosc"),
					txtrc.getInt("Znaczenie"), db, false);
			if(txt == null) {
				txt = new ItemAttribute();
			}
			txt.refresh();
			txt.applyRecord(txtrc);
			if (DocumentItem.find(db, txt.getDocumentId(),
							txt.getItemOrder(), false) == null) { continue; }

			pos_text_list.add(txt);
			need_to_write = true;

			if(doc_id != null) {
				if (doc_id.intValue() != txt.getDocumentId()) {
					throw new Exception("[aktualizujDokument] [TekstPoz] DokId niezgodne");
				}
			} else {
				doc_id = Integer.valueOf(txt.getDocumentId());
			}
		}

		// Reached with null when no section yielded a valid row, for example an empty request.
		if (doc_id == null) {
			throw new Exception("[aktualizujDokument] Brak podanego DokId");
		}

		if(need_to_write) {
			// When only child rows changed, the header is loaded just to read its document date.
			ReceiptHeader doc_lookup = doc;
			if (doc_lookup == null) {
				doc_lookup = ReceiptHeader.load(doc_id.intValue(), db, false);
			}
			ConfigReader ksiegowosc = ConfigReader.find(db, "Ksiegowosc", "KoniecOkresuZamknietego", false);
			// The setting's first eight characters are parsed as yyyyMMdd, and shorter values
			// disable the check. The comparison uses <= 0, so a document dated on the closing day
			// itself is rejected.
			if(ksiegowosc.getValue().length() >= 8) {
				DateTimeValue kz = DateUtils.parse("yyyyMMdd", ksiegowosc.getValue().substring(0, 8));
				if(doc_lookup.getDocumentDate().compareTo(kz) <= 0) {
					throw new Exception("[aktualizujDokument] Proba zapisu w okresie zamknietym: DataDok=" + doc_lookup.getDocumentDate().format("dd.MM.yyyy") + ", OkresZamkniety=" + kz.format("dd.MM.yyyy"));
				}
			}

			// Decided by which fields the request carries, not by their values.
			boolean with_goods = request.affectsStock();

			boolean tr = false;
			try {
				// tr records whether this call opened the transaction, so commit and rollback
				// happen only then and an outer transaction is left to its owner.
				if(!db.isInTransaction()) { db.beginTransaction(); tr = true; }
				if(with_goods) {
					// When stock fields are touched, PeriodCheck runs both before and after the
					// saves; the later call passes the extra arguments YesNo.Nie and false.
					PeriodCheck.check(db, doc_id.intValue(), false);
				}
				if (doc != null) {
					doc.save(true, db, false);
					// Counters record how many rows of each section were saved, keyed by the
					// section's request name.
					result.counters.put("Dok", Integer.valueOf(1));
				}
				if (doc_cont != null) {
					doc_cont.save(true, db, false);
					result.counters.put("DokKontr", Integer.valueOf(1));
				}
				for (int i = 0; i < pos_list.size(); i++) {
					((DocumentItem) pos_list.get(i)).save(true, db, false);
					// A missing counter starts at zero, so the first save stores 1.
					Integer count = (Integer) result.counters.get("PozDok");
					if (count == null) {
						count = Integer.valueOf(0);
					}
					count = Integer.valueOf(count.intValue() + 1);
					result.counters.put("PozDok", count);
				}
				for (int i = 0; i < doc_text_list.size(); i++) {
					((DocumentAttribute) doc_text_list.get(i)).save(true, db, false);
					Integer count = (Integer) result.counters.get("TekstDok");
					if (count == null) {
						count = Integer.valueOf(0);
					}
					count = Integer.valueOf(count.intValue() + 1);
					result.counters.put("TekstDok", count);
				}
				for (int i = 0; i < pos_text_list.size(); i++) {
					((ItemAttribute) pos_text_list.get(i)).save(true, db, false);
					Integer count = (Integer) result.counters.get("TekstPoz");
					if (count == null) {
						count = Integer.valueOf(0);
					}
					count = Integer.valueOf(count.intValue() + 1);
					result.counters.put("TekstPoz", count);
				}

				if (with_goods) { PeriodCheck.check(db, doc_id.intValue(), false, YesNo.Nie, false); }
				// Success is set before commit. If the commit throws, the catch rethrows, so this
				// result is not returned.
				result.setSuccess(true);

				if(tr && db.isInTransaction()) db.commit();


			} catch(Throwable ex) {
				// Any Throwable is wrapped in a plain Exception that carries only its message.
				if(tr && db.isInTransaction()) db.rollback();
				throw new Exception("[aktualizujDokument] Blad zapisu: "+ ex.getMessage());
			}
		}
		return result;
	}
}
