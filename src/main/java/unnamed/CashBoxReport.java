/*
 * Keeps a cashier's cash-box balance for one report: each replenishment document adds its
 * per-payment-form amounts and each partial pickup subtracts them, and foreign-currency documents
 * are merged into one running entry per currency id. collectPayments must run after all documents
 * are added: it copies the non-zero totals into a map keyed by payment-form id. takePaymentForm
 * then moves single entries from that map under caller-supplied external ids. toStruct builds the
 * "Withdrawal" array from the moved entries and from the per-currency entries, and each of the two
 * groups appears only once its external id setter has been called.
 */
package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

class CashBoxReport
{
    /**
     * These running totals go up on each replenishment and down on each partial pickup, so any of
     * them can end up negative.
     */
    private Money                vouchers                = Money.ZERO;
    private Money                additional              = Money.ZERO;
    private Money                other                   = Money.ZERO;
    private Money                foreignDefaultTotal     = Money.ZERO;
    /**
     * Keyed by numeric payment-form id (0, 1, 3, 4, 5, 6) and filled only by collectPayments;
     * takePaymentForm moves entries out of it.
     */
    private HashMap               paymentsByForm          = new HashMap();
    /**
     * Keyed by the external payment-form id passed to takePaymentForm; it is the source of the
     * default-currency rows in toStruct.
     */
    private HashMap               paymentsByFormExt       = new HashMap();
    /**
     * One merged CurrencyRate per currency id, holding the summed value and default-currency value
     * of every foreign document seen for it.
     */
    private HashMap               currencies              = new HashMap();
    private Money                checks                  = Money.ZERO;
    /**
     * While null, toStruct emits no rows for the taken payment forms.
     */
    private String               currencyExtId           = null;
    /**
     * While null, toStruct emits no per-currency rows.
     */
    private String               paymentFormExtId        = null;
    private Money                currencyValue           = Money.ZERO;
    private Money                currencyValueInDefault  = Money.ZERO;
    /**
     * Currency id whose documents count toward currencyValue instead of foreignDefaultTotal.
     */
    private int                  homeCurrencyId          = -1;
    private AppLogger            logger                  = null;
    private Money                cash                    = Money.ZERO;
    private Money                cards                   = Money.ZERO;
    private Money                transfers               = Money.ZERO;
    /**
     * Only ever grows, by the cash part of each replenishment, unlike cash which also drops on
     * pickups.
     */
    private Money                replenishedCash         = Money.ZERO;
    /**
     * Grows by the cash of each partial pickup, so it holds the total taken out as a positive
     * amount.
     */
    private Money                partialCash             = Money.ZERO;

    CashBoxReport(AppLogger logger, int homeCurrencyId)
    {
        this.logger = logger;
        this.homeCurrencyId = homeCurrencyId;
    }

    Money getVouchers()
    {
        return vouchers;
    }

    Money getAdditional()
    {
        return additional;
    }

    Money getOther()
    {
        return other;
    }

    /**
     * Sum of default-currency values for every currency other than homeCurrencyId, net of pickups.
     */
    Money getForeignTotal()
    {
        return foreignDefaultTotal;
    }

    /**
     * Returns the merged entry built by the addForeign methods, or null if no document for that id
     * was added.
     */
    CurrencyRate getCurrency(Integer walId)
    {
        return (CurrencyRate)currencies.get(walId);
    }

    Money getChecks()
    {
        return checks;
    }

    Money getCurrencyValue()
    {
        return currencyValue;
    }

    Money getCash()
    {
        return cash;
    }

    Money getCards()
    {
        return cards;
    }

    Money getTransfers()
    {
        return transfers;
    }

    /**
     * Returns the collected total for a payment form and moves it to the external-id map, so a
     * second call for the same form returns null. Id 2 is read as 1, so both reach the cards
     * total. Example: cards = 50 and collectPayments called, then takePaymentForm(2, "K") returns
     * 50 and stores it under "K". A repeated external id replaces the earlier entry.
     */
    synchronized Money takePaymentForm(int paymentFormId, String paymentFormExtId)
    {
        if (paymentFormId == 2)
            paymentFormId = 1;

        Money pf = (Money)paymentsByForm.get(paymentFormId);
        if (pf != null)
        {
            // Moving the total here rather than copying it means toStruct only reports forms that
            // a caller has taken.
            paymentsByFormExt.put(paymentFormExtId, pf);
            paymentsByForm.remove(paymentFormId);
        }

        return pf;
    }

    void setCurrencyExtId(String extId)
    {
        currencyExtId = extId;
    }

    void setPaymentFormExtId(String extId)
    {
        paymentFormExtId = extId;
    }

    /**
     * Must run after every add call and before takePaymentForm. Only non-zero totals get an entry,
     * so taking a form with a zero total returns null. The additional total has no form id here
     * and is never collected. Calling this again re-adds forms that were already taken.
     */
    void collectPayments()
    {
        if (!cash.isZero())
            paymentsByForm.put(0, cash);
        if (!cards.isZero())
            paymentsByForm.put(1, cards);
        if (!checks.isZero())
            paymentsByForm.put(3, checks);
        if (!vouchers.isZero())
            paymentsByForm.put(4, vouchers);
        if (!transfers.isZero())
            paymentsByForm.put(5, transfers);
        if (!other.isZero())
            paymentsByForm.put(6, other);
    }

    /**
     * Logs the document, then adds each of its payment-form amounts to the matching running total.
     */
    void addReplenishment(ReceiptHeader doc)
    {
        String msg = String.format("Dokument zasilenia stanu kasetki kasjera: nr  = %s, dokid  = %d, gotówka = %s, bony = %s, czeki = %s, karty = %s, przelewy = %s, dodatkowe = %s, inne = %s",
                doc.getDocNumber(), doc.getDocId(), doc.getCash().format("0.00"),
                doc.getVouchers().format("0.00"), doc.getChecks().format("0.00"),
                doc.getCards().format("0.00"), doc.getTransfers().format("0.00"), doc.getAdditional().format("0.00"),
                doc.getOther().format("0.00"));
        logger.log(Level.INFO, msg);

        cash = cash.add(doc.getCash());
        vouchers = vouchers.add(doc.getVouchers());
        checks = checks.add(doc.getChecks());
        cards = cards.add(doc.getCards());
        transfers = transfers.add(doc.getTransfers());
        additional = additional.add(doc.getAdditional());
        other = other.add(doc.getOther());
        // Tracked separately so the replenished cash stays visible after pickups reduce cash.
        replenishedCash = replenishedCash.add(doc.getCash());
    }

    /**
     * Mirror of addReplenishment: logs the document and subtracts its amounts from every running
     * total.
     */
    void addPartialPickup(ReceiptHeader doc)
    {
        String msg = String.format("Dokument odbioru częściowego: nr  = %s, dokid  = %d, gotówka = %s, bony = %s, czeki = %s, karty = %s, przelewy = %s, dodatkowe = %s, inne = %s",
                doc.getDocNumber(), doc.getDocId(), doc.getCash().format("0.00"),
                doc.getVouchers().format("0.00"), doc.getChecks().format("0.00"),
                doc.getCards().format("0.00"), doc.getTransfers().format("0.00"), doc.getAdditional().format("0.00"),
                doc.getOther().format("0.00"));
        logger.log(Level.INFO, msg);

        cash = cash.subtract(doc.getCash());
        vouchers = vouchers.subtract(doc.getVouchers());
        checks = checks.subtract(doc.getChecks());
        cards = cards.subtract(doc.getCards());
        transfers = transfers.subtract(doc.getTransfers());
        additional = additional.subtract(doc.getAdditional());
        other = other.subtract(doc.getOther());
        // Added, not subtracted: this sums the cash taken out.
        partialCash = partialCash.add(doc.getCash());
    }

    /**
     * Merges a foreign-currency replenishment into the entry for its currency id. Example: two
     * documents for currency 3 with values 10 and 5 and default values 40 and 20 leave one entry
     * with value 15 and default 60. If 3 is not homeCurrencyId, foreignDefaultTotal also grows by
     * 60.
     */
    void addForeignReplenishment(CurrencyRate currency)
    {
        String msg = String.format("Dokument zasilenia stanu kasetki kasjera walutą obcą: dokid  = %d, walid  = %d, wartość = %s, wartość w walucie domyślnej = %s",
                currency.getDocId(), currency.getCurrencyId(), currency.getValue().format("0.00"),
                currency.getDefaultValue().format("0.00"));
        logger.log(Level.INFO, msg);

        CurrencyRate	cr = (CurrencyRate)currencies.get(currency.getCurrencyId());
        // The first document seen for a currency fixes the entry's rate; rates on later documents
        // are ignored.
        if (cr == null)
        {
            cr = new CurrencyRate();
            cr.setCurrencyId(currency.getCurrencyId());
            cr.setRate(currency.getRate());
        }

        cr.setDefaultValue(cr.getDefaultValue().add(currency.getDefaultValue()));
        cr.setValue(cr.getValue().add(currency.getValue()));
        // Needed for a newly created entry; for an existing one it just stores the same object
        // again.
        currencies.put(cr.getCurrencyId(), cr);
        // The home currency still gets an entry in currencies, but its amounts go to currencyValue
        // instead of the foreign total.
        if (currency.getCurrencyId() == homeCurrencyId)
        {
            currencyValue = currencyValue.add(currency.getValue());
            currencyValueInDefault = currencyValueInDefault.add(currency.getDefaultValue());
        }
        else
        {
            foreignDefaultTotal = foreignDefaultTotal.add(currency.getDefaultValue());
        }
    }

    /**
     * Mirror of addForeignReplenishment with subtraction; a pickup for a currency not yet seen
     * still creates an entry carrying that document's rate.
     */
    void addForeignPartialPickup(CurrencyRate currency)
    {
        String msg = String.format("Dokument odbioru częściowego waluta obca: dokid  = %d, walid  = %d, wartość = %s, wartość w walucie domyślnej = %s",
                currency.getDocId(), currency.getCurrencyId(), currency.getValue().format("0.00"),
                currency.getDefaultValue().format("0.00"));
        logger.log(Level.INFO, msg);

        CurrencyRate	cr = (CurrencyRate)currencies.get(currency.getCurrencyId());
        if (cr == null)
        {
            cr = new CurrencyRate();
            cr.setCurrencyId(currency.getCurrencyId());
            cr.setRate(currency.getRate());
        }

        cr.setDefaultValue(cr.getDefaultValue().subtract(currency.getDefaultValue()));
        cr.setValue(cr.getValue().subtract(currency.getValue()));
        currencies.put(cr.getCurrencyId(), cr);
        if (currency.getCurrencyId() == homeCurrencyId)
        {
            currencyValue = currencyValue.subtract(currency.getValue());
            currencyValueInDefault = currencyValueInDefault.subtract(currency.getDefaultValue());
        }
        else
        {
            foreignDefaultTotal = foreignDefaultTotal.subtract(currency.getDefaultValue());
        }
    }

    /**
     * Builds the result map with a single "Withdrawal" array of rows, in two groups. The first
     * group holds taken payment forms in the default currency, tagged with currencyExtId. The
     * second holds one row per currency entry, tagged with paymentFormExtId. Row order within each
     * group follows HashMap iteration, so it is not fixed.
     */
    ResultMap toStruct()
    {
        JsonArray withdrawals = new JsonArray(JsonType.STRUCT);

        // Kwoty w walucie domyślnej
        if (currencyExtId != null)
        {
            Iterator i = paymentsByFormExt.entrySet().iterator();
            while (i.hasNext())
            {
                Map.Entry e = (Map.Entry)i.next();
                ResultMap w = new ResultMap();
                w.put("PaymentFormExtId", (String)e.getKey());
                w.put("Value", ((Money)e.getValue()).getValue());
                // Payment-form totals are already in the default currency, so both amounts are the
                // same figure.
                w.put("ValueInCurrency", ((Money)e.getValue()).getValue());
                w.put("CurrencyExtId", currencyExtId);
                try
                {
                    withdrawals.add(w);
                }
                catch (JsonException ex)
                {
                    // A row the array refuses is logged and dropped, and the rest are still added.
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        }

        // Kwoty walut obcych
        if (paymentFormExtId != null)
        {
            // Includes the home-currency entry too, if one was added.
            for (CurrencyRate cr : (Collection<CurrencyRate>)currencies.values())
            {
                ResultMap w = new ResultMap();
                // The numeric currency id, turned into text, serves as the row's currency
                // identifier.
                w.put("CurrencyExtId", String.valueOf(cr.getCurrencyId()));
                w.put("Value", cr.getDefaultValue().getValue());
                w.put("ValueInCurrency", cr.getValue().getValue());
                w.put("PaymentFormExtId", paymentFormExtId);
                try
                {
                    withdrawals.add(w);
                }
                catch (JsonException ex)
                {
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        }

        ResultMap result = new ResultMap();
        result.put("Withdrawal", withdrawals);
        return result;
    }
}
