package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response that carries a list of ProductRef jobs under JSON key a.
 */
public class JobList extends BaseResponse {
    @SerializedName("a")
    public ArrayList<ProductRef> jobs;
}
