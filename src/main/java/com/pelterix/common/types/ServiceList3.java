/*
 * Response adding one list of ServiceInfo entries to BaseResponse.
 */
package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServiceList3 extends BaseResponse {
    @SerializedName("a")
    public ArrayList<ServiceInfo> services;

}
