package com.pelterix.common.types;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class LocalizedRequest {

    @SerializedName("a")
    public String key;

    @SerializedName("b")
    public String language;

    @SerializedName("c")
    public TaskRecord primary;

    @SerializedName("d")
    public String tag;

    @SerializedName("e")
    public TaskRecord[] alternatives;

    public LocalizedRequest(String key, TaskRecord gsec, TaskRecord[] tasks, boolean online) {
        this.key = key;
        this.language = Locale.getDefault().getLanguage();
        primary = gsec;
        alternatives = tasks;
        // tag is "1" only with a non-null gsec and online set; otherwise null. Language is read
        // once here.
        this.tag = gsec == null ? null : online ? "1" : null;
    }
}
