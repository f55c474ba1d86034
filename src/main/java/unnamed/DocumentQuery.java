/*
 * Holds the filter settings that DocumentLoader turns into a WHERE clause, read from an incoming
 * record with Polish key names. Integer filters default to -1, which the loader treats as "no
 * filter", and array and date filters default to null. The no-argument constructor leaves every
 * filter at its default, so only DokId > 0 applies.
 */
package unnamed;

public class DocumentQuery
{
    private boolean         onlyOneDoc = false;
    private Integer         lastDocId = 0;
    private boolean         onlyActive = false;
    private DateTimeValue   timeFrom = null;
    private DateTimeValue   createdFrom = null;
    private DateTimeValue   createdTo = null;
    private int[]           docTypes = null;
    private boolean         fullDocuments = false;
    /**
     * -1 means no cash-desk filter; the loader also gives meaning to 0 (use its own argument) and
     * -2 (no cash desk linked).
     */
    private int             cashDeskId = -1;
    private int             warehouseId = -1;
    /**
     * -1 means no filter, 0 asks for documents without an order id, and a positive value asks for
     * documents with one.
     */
    private int             orderWwwFlag = -1;
    private String          orderWwwId = null;
    private int[]           option2 = null;
    private int[]           docIds = null;
    private int             contractorId = -1;
    private int             uncheckedDeliveriesOnly = -1;
    private int             noDeliveriesOnWay = -1;

    public DocumentQuery()
    {
        // puste
    }

    /**
     * TylkoJedenDok, OstDokId, TylkoAktywne and PelneDokumenty are read unconditionally; every
     * other field keeps its default unless its key is present. A date text that does not parse
     * throws InvalidTimeException out of the constructor.
     */
    public DocumentQuery(DataRecord limits)
            throws InvalidTimeException
    {
        onlyOneDoc = limits.getBoolean("TylkoJedenDok");
        lastDocId = limits.getInt("OstDokId");
        onlyActive = limits.getBoolean("TylkoAktywne");
        fullDocuments = limits.getBoolean("PelneDokumenty");

        if (limits.hasValue("KasaId"))
            cashDeskId = limits.getInt("KasaId");

        if (limits.hasValue("OdCzasu"))
            timeFrom = DateUtils.parse(limits.getString("OdCzasu"));

        if (limits.hasValue("OdCzasuStworzenia"))
            createdFrom = DateUtils.parse(limits.getString("OdCzasuStworzenia"));

        if (limits.hasValue("DoCzasuStworzenia"))
            createdTo = DateUtils.parse(limits.getString("DoCzasuStworzenia"));

        // Each list element is cast to Integer, so list items must be integers.
        if (limits.hasValue("TypyDok"))
        {
            DataRecordList typyDok = limits.getList("TypyDok");
            docTypes = new int[typyDok.size()];
            for (int i=0; i<typyDok.size(); i++)
                docTypes[i] = (Integer)typyDok.get(i);
        }

        if (limits.hasValue("MagId"))
            warehouseId = limits.getInt("MagId");

        if (limits.hasValue("CzyPosiadaIdZamowieniaWww"))
            orderWwwFlag = limits.getInt("CzyPosiadaIdZamowieniaWww");

        if (limits.hasValue("IdZamowieniaWww"))
            orderWwwId = limits.getString("IdZamowieniaWww");

        // DokIds and Opcja2 are gated by hasKey, where the other optional fields use hasValue.
        if (limits.hasKey("DokIds"))
        {
            DataRecordList docIdsList = limits.getList("DokIds");
            docIds = new int[docIdsList.size()];
            for (int i=0; i<docIdsList.size(); i++)
                docIds[i] = (Integer)docIdsList.get(i);
        }

        if (limits.hasKey("Opcja2"))
        {
            DataRecordList optionsList = limits.getList("Opcja2");
            option2 = new int[optionsList.size()];
            for (int i=0; i<optionsList.size(); i++)
                option2[i] = (Integer)optionsList.get(i);
        }

        if (limits.hasValue("KontrId"))
            contractorId = limits.getInt("KontrId");

        if (limits.hasValue("DostawyTylkoNieSprawdzone"))
            uncheckedDeliveriesOnly = limits.getInt("DostawyTylkoNieSprawdzone");

        if (limits.hasValue("BezDostawWDrodze"))
            noDeliveriesOnWay = limits.getInt("BezDostawWDrodze");
    }

    public Integer getLastDocId()
    {
        return lastDocId;
    }

    public boolean isOnlyActive()
    {
        return onlyActive;
    }

    public boolean isFullDocuments()
    {
        return fullDocuments;
    }

    public boolean isOnlyOneDoc()
    {
        return onlyOneDoc;
    }

    public DateTimeValue getFromTime()
    {
        return timeFrom;
    }

    public DateTimeValue getCreatedFrom()
    {
        return createdFrom;
    }

    public DateTimeValue getCreatedTo()
    {
        return createdTo;
    }

    public int[] getDocTypes()
    {
        return docTypes;
    }
    public int[] getOption2()
    {
        return option2;
    }

    public int getCashDeskId()
    {
        return cashDeskId;
    }

    public int getWarehouseId()
    {
        return warehouseId;
    }

    public int getOrderWwwFlag()
    {
        return orderWwwFlag;
    }

    public String getOrderWwwId()
    {
        return orderWwwId;
    }

    public int[] getDocIds()
    {
        return docIds;
    }

    public int getContractorId()
    {
        return contractorId;
    }

    public int getUncheckedDeliveriesOnly()
    {
        return uncheckedDeliveriesOnly;
    }

    public int getNoDeliveriesOnWay()
    {
        return noDeliveriesOnWay;
    }

}
