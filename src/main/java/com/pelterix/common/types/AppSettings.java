package com.pelterix.common.types;

import java.util.Locale;

public class AppSettings {

    @j7.c_2("a")
    public String key;

    @j7.c_2("b")
    public String language;

    @j7.c_2("c")
    public TaskRecord primary;

    @j7.c_2("d")
    public String tag;

    @j7.c_2("e")
    public TaskRecord[] alternatives;

    public AppSettings(String key, TaskRecord gsec, TaskRecord[] tasks, boolean online) {
        this.key = key;
        this.language = Locale.getDefault().getLanguage();
        primary = gsec;
        alternatives = tasks;
        // tag is "1" only with a non-null gsec and online set; otherwise null. Language is read
        // once here.
        this.tag = gsec == null ? null : online ? "1" : null;
    }
}
