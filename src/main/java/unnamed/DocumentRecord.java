/*
 * Holds one document's summary columns and, for full loads, its parsed header, items, header
 * attributes and item attributes. DocumentLoader fills it through the setters and the public
 * lists. toStruct then turns it into a map with Polish keys, leaving out optional fields that are
 * null and Opcja1 when it is negative.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DocumentRecord
{
    private Integer     docType         = null;
    private DateTimeValue   dateTime        = null;
    private Integer     docId           = null;
    private String      docNumber       = "";
    private String      comment         = "";
    private Integer     cashRegisterNo  = null;
    private Integer     itemCount       = 0;
    private Integer     contractorId    = null;
    private BigDecimal  total           = null;
    private BigDecimal  netTotal        = null;
    /**
     * The -1 default keeps Opcja1 out of the output until a non-negative value is set.
     */
    private Integer     option1         = -1;

    /**
     * Set only when full documents are loaded; it then appears under "Dok".
     */
    public ReceiptHeader document       = null;
    /**
     * Each list must hold only its own type (DocumentItem, DocumentAttribute, ItemAttribute),
     * because toStruct casts every element.
     */
    public ArrayList    positions       = new ArrayList();
    public ArrayList    textDocs        = new ArrayList();
    public ArrayList    textPositions   = new ArrayList();

    /**
     * setDateTime must have been called first, since the time is converted here without a null
     * check. Type, number, id and item count are always written, even if null. The three child
     * arrays are always present and stay empty unless the loader attached rows.
     */
    public DataRecord toStruct()
    {
        ResultMap dprec = new ResultMap();
        dprec.put("TypDokumentu", docType);
        dprec.put("CzasDokumentu", dateTime.toStructValue());
        dprec.put("NrDok", docNumber);
        dprec.put("DokId", docId);
        dprec.put("IloscPozycji", itemCount);

        if (cashRegisterNo != null)
            dprec.put("NrKasy", cashRegisterNo);

        // A null comment (e.g. no matching TekstDok row) is left out; only the default "" would
        // still be written.
        if (comment != null)
            dprec.put("Komentarz", comment);

        if (contractorId != null)
            dprec.put("KontrId", contractorId);

        if (total != null)
            dprec.put("Razem", total);

        if (netTotal != null)
            dprec.put("Netto", netTotal);

        if (document != null)
            dprec.put("Dok",document.toStruct(true));

        if (option1 >= 0)
            dprec.put("Opcja1", option1);

        JsonArray itemsArray = new JsonArray(JsonType.STRUCT);
        JsonArray docAttrsArray = new JsonArray(JsonType.STRUCT);
        JsonArray itemAttrsArray = new JsonArray(JsonType.STRUCT);

        for (int i=0; i<positions.size(); i++)
        {
            DataRecord posRec = ((DocumentItem)positions.get(i)).toStruct(false);
            itemsArray.add(posRec);
        }

        for (int i=0; i<textDocs.size(); i++)
        {
            DataRecord docTextRec = ((DocumentAttribute)textDocs.get(i)).toStruct(false);
            docAttrsArray.add(docTextRec);
        }

        for (int i=0; i<textPositions.size(); i++)
        {
            DataRecord posTextRec = ((ItemAttribute)textPositions.get(i)).toStruct(false);
            itemAttrsArray.add(posTextRec);
        }

        dprec.put("PozDok", itemsArray);
        dprec.put("TekstDok", docAttrsArray);
        dprec.put("TekstPoz", itemAttrsArray);

        return dprec;
    }

    public void setCashRegisterNo(Integer cashRegisterNo)
    {
        this.cashRegisterNo = cashRegisterNo;
    }

    public void setContractorId(Integer contractorId)
    {
        this.contractorId = contractorId;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setDocType(Integer docType)
    {
        this.docType = docType;
    }

    /**
     * Stores a copy, so later changes to the caller's value do not affect this record; a null
     * argument fails here.
     */
    public void setDateTime(DateTimeValue dateTime)
    {
        this.dateTime = dateTime.copy();
    }

    public Integer getDocId()
    {
        return docId;
    }

    public void setDocId(Integer docId)
    {
        this.docId = docId;
    }

    public void setDocNumber(String docNumber)
    {
        this.docNumber = docNumber;
    }

    public void setItemCount(Integer itemCount)
    {
        this.itemCount = itemCount;
    }

    public void setTotal(BigDecimal total)
    {
        this.total = total;
    }

    public void setNetTotal(BigDecimal netTotal)
    {
        this.netTotal = netTotal;
    }

    public void setOption1(Integer option1)
    {
        this.option1 = option1;
    }

}
