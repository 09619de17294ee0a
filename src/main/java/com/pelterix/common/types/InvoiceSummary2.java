/*
 * Supplies invoice-summary values to an export layer by field name. onExportableValue maps each
 * known key to a public count or total, and subtracts the non-taxable total for the before-tax and
 * total keys. The tps and tvq keys look up tax descriptions in a list that is read from
 * TaxDefinitionStore with the given context and then cached in the taxes field. The mandataire key
 * reads a name from MandataireDao on every call. Unknown keys give null, and onSetProperties
 * ignores what it receives.
 */
package com.pelterix.common.types;

import android.content.Context;

import app.db.MandataireDao;
import app.db.TaxDefinitionStore;

import export.Exportable;

import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.Operation;

import java.util.ArrayList;
import java.util.Hashtable;

public class InvoiceSummary2 implements Exportable {
    public String From;
    public String To;
    public int NbTransaction;
    public int NbRedevance;
    public double TotalAmount;
    public double TotalAmountTVQ;
    public double TotalAmountTPS;
    public double TotalAmountWithoutTax;
    public double TotalNonTaxable;
    public double TotalHorsFacture;
    public int NbPayment;
    public double RedevanceAmount;

    private ArrayList<InvoiceLine> taxes;

    public InvoiceSummary2() {
    }

    @Override
    public Object onExportableValue(String field, Context context) {
        switch(field) {
            case "nbTrxs": return this.NbTransaction;
            // Example: TotalAmountWithoutTax 100.0 and TotalNonTaxable 15.0 export 85.0.
            case "beforeTax": return this.TotalAmountWithoutTax - this.TotalNonTaxable;
            case "tpsAmount": return this.TotalAmountTPS;
            case "tvqAmount": return this.TotalAmountTVQ;
            // The same subtraction applies to the gross total, so 120.0 with 15.0 non-taxable
            // exports 105.0.
            case "total": return this.TotalAmount - this.TotalNonTaxable;
            case "nbTrxsPay": return this.NbPayment;
            case "nbDues": return this.NbRedevance;
            case "offInvoice": return this.TotalHorsFacture;
            case "inInvoice": return this.TotalNonTaxable;
            case "totalDues": return this.RedevanceAmount;
            // Both period bounds go out together as a two-element array, From first and To second.
            case "periode": return new Object[] { this.From, this.To };

            case "tps":
                // The list is loaded once and then reused by both tax keys. If the store returns
                // null, the field stays null and the next call reads the store again.
                if (this.taxes == null) {
                    this.taxes = TaxDefinitionStore.readAll(context);
                }

                if (this.taxes != null) {
                    for(int i = 0; i < this.taxes.size(); i++) {
                        InvoiceLine line = this.taxes.get(i);

                        // The first line numbered 1 wins. If no line has that number, the key
                        // gives null.
                        if (line.lineNumber == 1) {
                            return line.description;
                        }
                    }
                }

                return null;

            case "tvq":
                if (this.taxes == null) {
                    this.taxes = TaxDefinitionStore.readAll(context);
                }

                if (this.taxes != null) {
                    for(int i = 0; i < this.taxes.size(); i++) {
                        InvoiceLine line = this.taxes.get(i);

                        // This is the same lookup as tps, but it matches the line numbered 2.
                        if (line.lineNumber == 2) {
                            return line.description;
                        }
                    }
                }

                return null;

            case "mandataire": {
                // The mandataire is read fresh on every call and is not cached like the tax list.
                Operation mandataire = MandataireDao.getMandataire(context);

                if (mandataire == null) {
                    return null;
                }

                return mandataire.name;
            }
        }

        return null;
    }

    /**
     * Nothing is applied here. The properties are ignored.
     */
    @Override
    public void onSetProperties(Hashtable<String, String> properties) {

    }
}
