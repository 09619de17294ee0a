package com.pelterix.common.types;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import app.core.DateUtils;

import java.util.Date;

/**
 * Only the a to h fields go through Gson. The transient fields are lost on a round trip, so
 * createdAt is null after deserialization.
 */
public class TaskRecord {


    @SerializedName("a")
    public int id;
    @SerializedName("b")
    public String title;
    @SerializedName("c")
    public String createdText;
    @SerializedName("d")
    public String targetName;
    @SerializedName("e")
    public String sourceName;
    @SerializedName("f")
    public String payloadJson;
    @SerializedName("g")
    public LocationFix kind;
    @SerializedName("h")
    public String reason;


    /**
     * Runtime-only fields, not serialized
     */

    public transient int retryCount;
    public transient String timeText;
    public transient boolean sent;
    private transient Date createdAt;

    /**
     * Builds a new record and fills it through populate.
     */
    public static TaskRecord create(String sourceName, LocationFix location, String targetName, int id, String title, Object payload, boolean sent) {
        TaskRecord record = new TaskRecord();
        record.populate(sourceName, location, targetName, id, title, payload, sent);
        return record;
    }

    /**
     * Time text and created text come from the same instant. Empty target or title is stored as
     * null.
     */
    public void populate(String sourceName, LocationFix location, String targetName, int id, String title, Object payload, boolean sent) {
        createdAt = new Date();
        this.timeText = DateUtils.formatUtcMillis(createdAt);
        createdText = DateUtils.formatCompactSecond(createdAt);
        this.sent = sent;
        if (!TextUtils.isEmpty(targetName)) {
            this.targetName = targetName;
        } else {
            this.targetName = null;
        }
        this.id = id;
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        } else {
            this.title = null;
        }
        // The payload is stored as JSON text, or null when absent.
        if (payload != null) {
            payloadJson = new Gson().toJson(payload);
        } else {
            payloadJson = null;
        }
        this.kind = location;
        // The sourceName argument is stored in reason, and the sourceName field is always cleared.
        this.reason = sourceName;
        retryCount = 0;
        this.sourceName = null;
    }

    public String toJson() {

        return new Gson().toJson(this);
    }


    public Date getCreatedAt() {
        return createdAt;
    }
}
