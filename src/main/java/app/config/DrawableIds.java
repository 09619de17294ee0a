/*
 * Names the drawable resource ids of icons and backgrounds as constants, in a class that cannot be
 * instantiated.
 */
package app.config;

import com.pelterix.hyprapro.R;

/**
 * Icons and backgrounds, under the names their users give them.
 */
public final class DrawableIds {
    public static final int clearIcon = R.drawable.ic_clear;
    public static final int divider = R.drawable.divider;
    public static final int errorBackground = R.drawable.bg_error;
    /**
     * errorIcon and icError both hold ic_error, so a change to that one drawable shows under both
     * names.
     */
    public static final int errorIcon = R.drawable.ic_error;
    public static final int icCall = R.drawable.ic_call;
    public static final int icCommand = R.drawable.ic_command;
    public static final int icError = R.drawable.ic_error;
    public static final int icSpeech = R.drawable.ic_speech;
    /**
     * The four status drawables are kept side by side: approved, declined, pending and voided.
     */
    public static final int statusApproved = R.drawable.ic_status_approved;
    public static final int statusDeclined = R.drawable.ic_status_declined;
    public static final int statusPending = R.drawable.ic_status_pending;
    public static final int statusVoided = R.drawable.ic_status_voided;
    public static final int warningBackground = R.drawable.bg_warning;

    private DrawableIds() {
    }
}
