/*
 * Carries an action result that Gson reads from one-letter JSON keys and that Android passes
 * between components as a Parcelable. The Parcel constructor and writeToParcel are a pair and must
 * keep the same field order. execute dispatches on actionType and hands the whole object to
 * MessageDisplay when the type is "A".
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.DrawableIds;
import app.core.MessageDisplay;

public class ActionResult implements Parcelable {
    /**
     * The status constants take their values from DrawableIds, so they hold drawable resource ids
     * rather than fixed codes.
     */
    public static final int STATUS_APPROVED = DrawableIds.statusApproved;
    public static final int STATUS_DECLINED = DrawableIds.statusDeclined;
    public static final int STATUS_PENDING = DrawableIds.statusPending;
    public static final int STATUS_VOIDED = DrawableIds.statusVoided;
    public static final Creator<ActionResult> CREATOR = new Creator<ActionResult>() {
        @Override
        public ActionResult createFromParcel(Parcel in) {
            return new ActionResult(in);
        }

        @Override
        public ActionResult[] newArray(int size) {
            return new ActionResult[size];
        }
    };
    @SerializedName("a")
    public String name;
    @SerializedName("b")
    public String[] arguments;
    @SerializedName("c")
    public String actionType;
    @SerializedName("d")
    public String message;
    @SerializedName("e")
    public short resultCode;
    @SerializedName("f")
    public int retryCount;
    @SerializedName("g")
    public String url;
    @SerializedName("h")
    public String token;
    @SerializedName("i")
    public String reference;

    public ActionResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other.
     */
    protected ActionResult(Parcel in) {
        name = in.readString();
        arguments = in.createStringArray();
        actionType = in.readString();
        message = in.readString();
        // resultCode travels as an int and is narrowed back to short here.
        resultCode = (short) in.readInt();
        retryCount = in.readInt();
        url = in.readString();
        token = in.readString();
        reference = in.readString();
    }

    /**
     * actionType must be non-null, because a switch on a null String throws NullPointerException.
     * Any value other than "A" does nothing.
     */
    public void execute(Activity context) {
        switch (actionType) {
            case "A":
                MessageDisplay.showActionResult(context, this);
                break;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringArray(arguments);
        dest.writeString(actionType);
        dest.writeString(message);
        // The short resultCode widens to int for writing, which matches the readInt in the Parcel
        // constructor.
        dest.writeInt(resultCode);
        dest.writeInt(retryCount);
        dest.writeString(url);
        dest.writeString(token);
        dest.writeString(reference);
    }
}
