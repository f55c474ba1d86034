/*
 * Stores a single old purchase price the same way as the four-price set, as a semicolon-separated
 * note "index;C or S;price" under the kolnotStaraCenaZak note kind through OldPriceDao. load
 * resets the fields, reads the note and parses it; save serializes and writes it back; delete
 * removes the note for the product. An index below zero marks the record as empty and makes
 * serialize return an empty string.
 */
package unnamed;

public class OldPurchasePrice
{
    public boolean isValid()
    {
        if (index >= 0)
            return true;
        return false;
    }

    public boolean isTypeFlag()
    {
        return typeFlag;
    }

    public OldPurchasePrice()
    {
        resetFields();
    }

    public void resetFields()
    {
        // index and typeFlag change only here and in parse; -1 keeps isValid false until a note
        // has been parsed.
        index = -1;
        typeFlag = false;
        price = Money.ZERO;
    }

    public void setPrice(Money value)
    {
        price = value;
    }

    public String serialize()
    {
        // format: [indeks];[C/S];[cena]
        String result = "";
        // Example: index 3 with typeFlag false gives "3;S;" followed by the price written with
        // pattern 0.0000.
        if (index < 0)
            return "";

        result += index;
        result += ";";
        if (typeFlag)
            result += "C";
        else
            result += "S";
        result += ";";

        result += price.format("0.0000");

        return result;
    }

    public boolean parse(String source) throws Exception
    {
        try
        {
            String[] wart = source.split("[;]");
            // Fields missing from the text keep their current values, so "3;C" leaves the price as
            // it was.
            if (wart.length > 0)
                index = Integer.parseInt(wart[0]);
            // Any second field other than C, in any case, leaves typeFlag unchanged, which load
            // has reset to false.
            if (wart.length > 1 && wart[1].equalsIgnoreCase("C"))
                typeFlag = true;
            if (wart.length > 2)
                price = Money.parse(wart[2]);
        }
        catch(Throwable e)
        {
            // Number format errors from the index or the price are rewrapped with their message
            // and cause.
            throw new Exception(e.getMessage(), e);
        }
        return isValid();
    }

    public boolean load(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        // Resetting before the read keeps a blank or failing note from leaving earlier values
        // behind.
        resetFields();

        try
        {
            OldPriceDao dao = new OldPriceDao();
            dao.load(connection, wartTowId, NoteKind.kolnotStaraCenaZak.getCode(), closeConnection);
            String source = dao.getText();

            // A blank note returns false without parsing, since an empty index field would throw.
            if (source.trim().length() == 0)
                return false;
            return parse(source);
        }
        catch(Throwable e)
        {
            throw new Exception("Błąd odczytu starych cen towaru", e);
        }
    }

    public void save(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        try
        {
            OldPriceDao dao = new OldPriceDao();
            dao.setTowId(wartTowId);
            dao.setKind(NoteKind.kolnotStaraCenaZak.getCode());
            dao.setText(serialize());
            dao.setStatus(0);
            dao.save(true, connection, closeConnection);
        }
        catch(Throwable e)
        {
            throw new Exception("Błąd zapisu starych cen towaru", e);
        }
    }

    public void delete(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        try
        {
            OldPriceDao.delete(connection, wartTowId, NoteKind.kolnotStaraCenaZak.getCode(), closeConnection);
        }
        catch(Throwable e)
        {
            throw new Exception("Błąd usunięcia starych cen towaru", e);
        }
    }

    public void scalePrices(int percentKoszt, int calculateScale)
    {
        if (price != null)
        {
            // Removes the percentKoszt rate, rounds to 2 places, applies calculateScale and rounds
            // the result to 4 places; a null price stays null.
            price = MarginCalculator.applyRate(calculateScale, MarginCalculator.removeRate(percentKoszt, price).round(2)).round(4);
        }
    }

    private int index;
    private boolean typeFlag; // w zapisie C (true) lub S (false)
    private Money price;
}
