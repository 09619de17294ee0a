/*
 * Service id and name pair that Gson fills from keys a and b or that is rebuilt from a Parcel. It
 * is read-only through its getters.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceInfo implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            return new ServiceInfo(in);
        }
        
        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };
    /**
     * The fields are private with no setters, so only Gson or the Parcel constructor gives them
     * values.
     */
    @SerializedName("a")
    private int serviceId;
    @SerializedName("b")
    private String serviceName;
    
    /**
     * Reads the id and then the name, the same order writeToParcel uses.
     */
    protected ServiceInfo(Parcel in) {
        serviceId = in.readInt();
        serviceName = in.readString();
    }
    
    public int getServiceId() {
        return serviceId;
    }
    
    public String getServiceName() {
        return serviceName;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Returns the bare name, so any display that relies on toString shows the service name, or
     * null when it is unset.
     */
    @Override
    public String toString() {
        return serviceName;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serviceId);
        dest.writeString(serviceName);
    }
}
