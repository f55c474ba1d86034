/*
 * Holds the SQL text for reading and writing receipts and their items, bills, payments,
 * descriptions, links, VAT rows and operators as static strings, with no methods of its own. Some
 * statements use named parameters such as :PosId, others positional ? markers, so callers must
 * bind each the matching way. The four static fields start null and are shared by every user of
 * the class.
 */
package pl.com.galnolix.pos72db;

import unnamed.DictionaryLookup;
import unnamed.DocumentRef;

public class ReceiptQueries {

	private static DictionaryLookup connection = null;
	private static Integer cachedPosId = null;
	private static DocumentRef currentPosId = null;
	private static Listener listener = null;

	/**
	 * The left joins give one row per receipt item, repeating the receipt columns, and a receipt
	 * without items still yields one row with null Quantity and Name.
	 */
	private static String sqlReceiptsByCustomerCard = "SELECT Receipt.* , ReceiptItem.Quantity ,Product.Name " + 
			"FROM Receipt " +
			"LEFT JOIN ReceiptItem " + 
			"ON (Receipt.ReceiptId=ReceiptItem.ReceiptId AND Receipt.PosId=ReceiptItem.PosId) " + 
			"LEFT JOIN Product " + 
			"ON (ReceiptItem.ProductId=Product.ProductId) " + 
			"WHERE Receipt.CustomerCard=:CustomerCard  " + 
			"AND (Receipt.Type = 1 OR Receipt.Type = 8 ) " + 
			"AND Receipt.IsActive=1 " + 
			"ORDER by  Receipt.Creation ";
	
	/**
	 * Nine positional markers follow the column list, so values bind from ReceiptId through Type
	 * in that order.
	 */
	private static String sqlInsertReceiptBill =  
			"INSERT INTO ReceiptBill(ReceiptId,PosId,Value,Interest,Fee " +
			",Issuer,Reason,Barcode,Type) VALUES(?,?,?,?, ?,?,?,?,?)" ;
			
   	/**
   	 * Unlike the bill insert, ReceiptId is the fourth marker here, after PaymentFormId, CurrencyId
   	 * and PosId.
   	 */
   	private static String sqlInsertReceiptPayment = "INSERT INTO ReceiptPayment(PaymentFormId, CurrencyId, PosId, ReceiptId, Value, ValueInCurrency, Change, ChangeInCurrency, Description) VALUES (?,?,?,?,?,?,?,?,?)";
 	
   	private static String sqlDeleteReceiptDescription = "DELETE FROM ReceiptDescription " + 
  			" WHERE " +
  			" ReceiptId=:ReceiptId AND PosId=:PosId AND DescType=:DescType";
   	
	private static String sqlSelectDescription = "SELECT * FROM ReceiptDescription " +
		"WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND DescType=:DescType " + 
		"ORDER BY Ordinal ";

	/**
	 * Sorting by DescType first keeps each type's lines together, each in Ordinal order.
	 */
	private static String sqlSelectDescriptionsByReceipt = "SELECT * FROM ReceiptDescription " +
			"WHERE PosId=:PosId AND ReceiptId=:ReceiptId  " + 
			"ORDER BY DescType,Ordinal ";

	/**
	 * Matches descriptions of a given type and text on receipts from any POS whose group is
	 * :PosGroupId.
	 */
	private static String sqlSelectDescriptionsByPosGroup = 
		"SELECT rd.* FROM ReceiptDescription RD,Receipt R,Pos P" +
		" WHERE RD.PosId=R.PosId AND RD.PosId=P.PosId AND RD.ReceiptId=R.ReceiptId" + 
		" AND P.PosId In(Select PosId From Pos Where PosGroupId=:PosGroupId)" + 
		" AND DescType=:DescType AND Description=:Description " + 
		" ORDER BY Ordinal ";
	
	/**
	 * Bind posId first, then receiptid; each linked receipt adds a row, and an unlinked one gives
	 * a single row with null link columns.
	 */
	private static String sqlSelectReceiptWithReferences = 
			"SELECT receipt.* , ReceiptToReceipt.ReceiptId2, ReceiptToReceipt.posId2, Pos.Number " +
			" FROM Receipt " + 
			" LEFT JOIN ReceiptToReceipt ON  receipt.posid = ReceiptToReceipt.posid AND receipt.ReceiptId = ReceiptToReceipt.ReceiptId" + 
			" LEFT JOIN Pos ON Receipt.PosId=Pos.PosId " +
			" WHERE  receipt.posId= ? AND receipt.receiptid = ? ";
	
	private static String sqlSelectReceiptItems = "SELECT ReceiptItem.* , product.VatRateId FROM ReceiptItem" + 
			" LEFT JOIN Product ON (ReceiptItem.productId = Product.productId)" + 
			" WHERE ReceiptItem.PosId = ? AND ReceiptItem.ReceiptId = ? ";
	
	private static String sqlSelectReceiptToReceipt = "SELECT * FROM ReceiptToReceipt WHERE PosId= ? AND RecEiptId = ?" +
						" AND Type NOT IN ( 25)";
	
	/**
	 * Here ReceiptId binds first and PosId second, the reverse of the select queries above.
	 */
	private static String sqlDeleteReceiptVat =
			" DELETE FROM ReceiptVat WHERE ReceiptId = ? AND PosId= ? ";
 
	private static String sqlSelectReceiptTypeStatus = 
			"SELECT Type , IsActive FROM Receipt "
					+ "WHERE ReceiptId = :dReceiptId AND PosId = :dPosId "; 
	
	/**
	 * These last three strings have no access modifier, so other classes in the package can read
	 * them.
	 */
	static String sqlInsertReceiptToReceipt = " INSERT INTO ReceiptToReceipt " +
   			" (ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (?,?,?,?,?)";
	
	static String sqlUpdateDocNr = "UPDATE Receipt SET DocNr = :docNr" +
			" WHERE ReceiptId = :receiptId AND PosId = :posId";
	
	static String sqlInsertReceiptOperator = " INSERT INTO AddReceiptOperator  (ReceiptId,PosId,OperatorId) VALUES (?,?,?)";
	
}
