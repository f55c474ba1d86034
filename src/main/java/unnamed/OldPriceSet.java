/*
 * Keeps a product's four old prices, plus an index and a C/S flag, and stores them as one
 * semicolon-separated text note through OldPriceDao under the kolnotStareCeny note kind. load
 * resets the fields, fetches the note text and hands it to parse, while save turns the fields back
 * into text with serialize and writes it. An index below zero marks the set as empty: isValid is
 * false and serialize yields an empty string, which a later load treats as no data. scalePrices
 * recomputes each non-null price by removing one rate and applying another.
 */
package unnamed;

public class OldPriceSet
{
    public boolean isValid()
    {
        // Only index decides validity; resetFields sets it to -1, so a set becomes valid only
        // after parse has read a non-negative first field.
        if (index >= 0)
            return true;
        return false;
    }

    public boolean isTypeFlag()
    {
        return typeFlag;
    }

    public OldPriceSet()
    {
        // Starting from the reset state makes a new set invalid, with every price at Money.ZERO
        // rather than null.
        resetFields();
    }

    public void resetFields()
    {
        // index and typeFlag have no setters; only this method and parse change them.
        index = -1;
        typeFlag = false;
        price1 = Money.ZERO;
        price2 = Money.ZERO;
        price3 = Money.ZERO;
        price4 = Money.ZERO;
    }

    public void setPrice1(Money value)
    {
        price1 = value;
    }

    public void setPrice2(Money value)
    {
        price2 = value;
    }

    public void setPrice3(Money value)
    {
        price3 = value;
    }

    public void setPrice4(Money value)
    {
        price4 = value;
    }

    public Money[] getPrices()
    {
        // Returns a fresh array in the order price1 to price4, so replacing its elements does not
        // change this set; the Money objects themselves are shared.
        return new Money[] { price1, price2, price3, price4 };
    }

    public void setPrices(Money[] values)
    {
        // values must hold at least four elements or an ArrayIndexOutOfBoundsException is thrown;
        // elements past the fourth are ignored.
        price1 = values[0];
        price2 = values[1];
        price3 = values[2];
        price4 = values[3];
    }

    public String serialize()
    {
        // format: [indeks];[C/S];[cena1];[cena2];[cena3];[cena4]
        String result = "";
        // An invalid set serializes to an empty string, so saving it stores a blank note that load
        // then reports as missing.
        if (index < 0)
            return "";

        // For example, index 12 with typeFlag true gives "12;C;" followed by the four prices, each
        // written with the pattern 0.0000 and separated by semicolons.
        result += index;
        result += ";";
        if (typeFlag)
            result += "C";
        else
            result += "S";
        result += ";";

        result += price1.format("0.0000");
        result += ";";
        result += price2.format("0.0000");
        result += ";";
        result += price3.format("0.0000");
        result += ";";
        result += price4.format("0.0000");

        return result;
    }

    public boolean parse(String source) throws Exception
    {
        try
        {
            // The character class makes the semicolon a plain split character; String.split drops
            // trailing empty fields, so text ending in semicolons yields fewer parts.
            String[] wart = source.split("[;]");
            // Each field is read only if present, and missing trailing fields keep their current
            // values, so "7;S" sets just the index and leaves all four prices as they were.
            if (wart.length > 0)
                index = Integer.parseInt(wart[0]);
            // The flag is only ever set to true here, case-insensitively; any other value keeps
            // the current flag, which load has already reset to false.
            if (wart.length > 1 && wart[1].equalsIgnoreCase("C"))
                typeFlag = true;
            if (wart.length > 2)
                price1 = Money.parse(wart[2]);
            if (wart.length > 3)
                price2 = Money.parse(wart[3]);
            if (wart.length > 4)
                price3 = Money.parse(wart[4]);
            if (wart.length > 5)
                price4 = Money.parse(wart[5]);
        }
        catch(Throwable e)
        {
            // Failures such as a non-numeric index or price are rewrapped with the original
            // message and cause, so callers see a checked Exception.
            throw new Exception(e.getMessage(), e);
        }
        // A parsed negative index returns false even though the remaining fields were still read.
        return isValid();
    }

    public boolean load(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        // Clearing first ensures that a blank note, or a parse that fails partway, leaves no
        // values from an earlier load mixed in.
        resetFields();

        try
        {
            OldPriceDao dao = new OldPriceDao();
            dao.load(connection, wartTowId, NoteKind.kolnotStareCeny.getCode(), closeConnection);
            String source = dao.getText();

            // A blank note means nothing was stored; parse is skipped because splitting blank text
            // would fail on the index field.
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
            dao.setKind(NoteKind.kolnotStareCeny.getCode());
            // The text comes from serialize, so an invalid set is saved as an empty string.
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
            OldPriceDao.delete(connection, wartTowId, NoteKind.kolnotStareCeny.getCode(), closeConnection);
        }
        catch(Throwable e)
        {
            throw new Exception("Błąd usunięcia starych cen towaru", e);
        }
    }

    public void scalePrices(int percentKoszt, int calculateScale)
    {
        // The null checks cover prices passed as null through the setters or setPrices;
        // resetFields itself never leaves nulls.
        if (price1 != null)
        {
            // Each price has the percentKoszt rate removed, the intermediate rounded to 2 places,
            // then calculateScale applied and the result rounded to 4 places; the prices do not
            // depend on one another, so the order of the four blocks does not matter.
            price1 = MarginCalculator.applyRate(calculateScale, MarginCalculator.removeRate(percentKoszt, price1).round(2)).round(4);
        }
        if (price3 != null)
        {
            price3 = MarginCalculator.applyRate(calculateScale, MarginCalculator.removeRate(percentKoszt, price3).round(2)).round(4);
        }
        if (price2 != null)
        {
            price2 = MarginCalculator.applyRate(calculateScale, MarginCalculator.removeRate(percentKoszt, price2).round(2)).round(4);
        }
        if (price4 != null)
        {
            price4 = MarginCalculator.applyRate(calculateScale, MarginCalculator.removeRate(percentKoszt, price4).round(2)).round(4);
        }
    }

    private int index;
    private boolean typeFlag; // w zapisie C (true) lub S (false)
    private Money price1;
    private Money price2;
    private Money price3;
    private Money price4;
}
