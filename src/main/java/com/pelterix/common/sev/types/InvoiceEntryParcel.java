/*
 * Parcelable holder for one invoice entry (id, quantity, product code, description), so entries
 * can travel between Android components inside a Parcel. Quantity is the only field that can
 * change after construction.
 */
package com.pelterix.common.sev.types;

import android.os.Parcel;
import android.os.Parcelable;

public class InvoiceEntryParcel implements Parcelable{

	private int id;
	private int quantity;
	private String productCode;
	private String description;
	
	public InvoiceEntryParcel(int id, int quantity, String productCode, String description){
		this.id = id;
		this.quantity = quantity;
		this.productCode = productCode;
		this.description = description;
	}

	public int getQuantity(){
		return this.quantity;
	}

	@Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
	
	public int getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	@Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is id, quantity, product code, then description. The Parcel constructor
        // reads in exactly this order, so the two must change together.
        out.writeInt(id);
        out.writeInt(quantity);
        out.writeString(productCode);
        out.writeString(description);
    } 

	/**
	 * CREATOR uses this constructor to rebuild an entry, and each read must mirror the matching
	 * write in writeToParcel.
	 */
	protected InvoiceEntryParcel(Parcel parcel){
		this.id = parcel.readInt();
		this.quantity = parcel.readInt();
		this.productCode = parcel.readString();
		this.description = parcel.readString();
	}
	
	public static final Parcelable.Creator<InvoiceEntryParcel> CREATOR = new Parcelable.Creator<InvoiceEntryParcel>() {
        public InvoiceEntryParcel createFromParcel(Parcel in) {
            return new InvoiceEntryParcel(in);
        }

        public InvoiceEntryParcel[] newArray(int size) {
            return new InvoiceEntryParcel[size];
        }
    };

}
