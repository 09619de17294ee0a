/*
 * Ticket details from the server, exposed to an export template through Exportable.
 * onSetProperties supplies the format table that the "now" key uses. onExportableValue matches
 * keys case-insensitively, turns empty optional strings into null, and reads driver and pocket
 * data from the stored login session.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.content.Context;

import java.util.Date;
import java.util.Hashtable;

import app.core.AppSettings;
import app.core.DateUtils;
import app.core.LoginPrefs;
import export.Exportable;

public class TicketData extends BaseResponse implements Exportable {
    @SerializedName("a")
    public String service;
    @SerializedName("b")
    public String name;
    @SerializedName("c")
    public String phone;
    @SerializedName("d")
    public String date;
    @SerializedName("e")
    public String from;
    @SerializedName("f")
    public String to;
    @SerializedName("g")
    public String distance;
    @SerializedName("h")
    public String price;
    @SerializedName("i")
    public String note;
    @SerializedName("j")
    public String billing;
    @SerializedName("k")
    public String contract;
    @SerializedName("l")
    public String header;
    @SerializedName("m")
    public String proPhone;
    /**
     * Starts as an empty table, so "now" can be answered before onSetProperties runs. Once set, it
     * is replaced by whatever table the caller passes in.
     */
    Hashtable<String, String> formats = new Hashtable<>();
    
    @Override
    public void onSetProperties(Hashtable<String, String> fields) {
        formats = fields;
    }
    
    @Override
    public Object onExportableValue(String key, Context context) {
        // Lower-casing the key makes matching case-insensitive; for example, "Pro-Phone" hits the
        // pro-phone case.
        switch (key.toLowerCase()) {
            case "date":
                // An empty string is returned as null, the same as a missing value. header,
                // service, proPhone and contract skip this step and come back as they are.
                return date != null && !date.isEmpty() ? date : null;
            case "header":
                return header;
            case "service":
                return service;
            case "pro-phone":
                return proPhone;
            case "phone":
                return phone != null && !phone.isEmpty() ? phone : null;
            case "now":
                // Formats the current time with the "date-format" entry; when that entry is
                // absent, a null pattern is passed to DateUtils.formatDate.
                return DateUtils.formatDate(formats.get("date-format"), new Date());
            case "from":
                return from != null && !from.isEmpty() ? from : null;
            case "to":
                return to != null && !to.isEmpty() ? to : null;
            case "name":
                return name != null && !name.isEmpty() ? name : null;
            case "note":
                return note != null && !note.isEmpty() ? note : null;
            case "billing":
                return billing != null && !billing.isEmpty() ? billing : null;
            case "contract":
                return contract;
            case "price":
                return price != null && !price.isEmpty() ? price : null;
            case "distance":
                return distance != null && !distance.isEmpty() ? distance : null;
            case "driver":
                // Returns null when there is no session or no options. Otherwise the name comes
                // from a second read of the login response.
                Session session = LoginPrefs.getInstance(context).getLoginResponse();
                return session == null || session.options == null ? null : LoginPrefs.getInstance(context).getLoginResponse().options.name;
            case "pocket-vignette":
                Session s = LoginPrefs.getInstance(context).getLoginResponse();
                // s.options is checked too. With no session or options, the pocket part is empty, giving " |
                // " followed by the current date.
                return String.format("%s | %s", s != null && s.options != null ? s.options.model : "", AppSettings.getInstance(context).getCurrentVignette(context));
        }
        // Any key not listed above yields null.
        return null;
    }
}
