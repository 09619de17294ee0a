/*
 * Builds a task event for the server. populate stamps it with the current time, stores target,
 * title and location, and encodes the payload as a JSON string. toJson then serializes the whole
 * record with Gson, while transient fields keep local state such as the send flag and creation
 * time.
 */
package com.pelterix.common.types;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import app.core.DateUtils;

import java.util.Date;

public class TaskRecord {


    @SerializedName("a")
    public int id;
    @SerializedName("b")
    public String objectId;
    @SerializedName("c")
    public String date;
    @SerializedName("d")
    public String scope;
    @SerializedName("e")
    public String sourceName;
    @SerializedName("f")
    public String data;
    @SerializedName("g")
    public LocationFix location;
    @SerializedName("h")
    public String driverUid;


    /**
     * Runtime-only fields, not serialized
     */

    public transient int status;
    public transient String timeText;
    public transient boolean sent;
    private transient Date createdAt;

    /**
     * Same result as new TaskRecord() followed by populate with these arguments.
     */
    public static TaskRecord create(String sourceName, LocationFix location, String targetName, int id, String title, Object payload, boolean sent) {
        TaskRecord record = new TaskRecord();
        record.populate(sourceName, location, targetName, id, title, payload, sent);
        return record;
    }

    /**
     * Time text and date come from the same instant. Empty target (scope) or title (objectId) is
     * stored as null.
     */
    public void populate(String sourceName, LocationFix location, String targetName, int id, String title, Object payload, boolean sent) {
        createdAt = new Date();
        this.timeText = DateUtils.formatUtcMillis(createdAt);
        date = DateUtils.formatCompactSecond(createdAt);
        this.sent = sent;
        if (!TextUtils.isEmpty(targetName)) {
            this.scope = targetName;
        } else {
            this.scope = null;
        }
        this.id = id;
        if (!TextUtils.isEmpty(title)) {
            this.objectId = title;
        } else {
            this.objectId = null;
        }
        if (payload != null) {
            // The payload is nested as text, so a payload with a field x of 1 is stored as {"x":1}
            // and appears escaped inside toJson's output.
            data = new Gson().toJson(payload);
        } else {
            data = null;
        }
        this.location = location;
        // The sourceName argument is stored in driverUid, and the sourceName field is always cleared.
        this.driverUid = sourceName;
        status = 0;
        this.sourceName = null;
    }

    /**
     * sourceName is null after populate, and a default Gson leaves null fields out, so the output
     * then has no sourceName key.
     */
    public String toJson() {

        return new Gson().toJson(this);
    }


    /**
     * Returns null until populate runs, and for records read back through Gson, since the field is
     * transient.
     */
    public Date getCreatedAt() {
        return createdAt;
    }
}
