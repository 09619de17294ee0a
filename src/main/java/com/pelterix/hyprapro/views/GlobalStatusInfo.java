/*
 * Status bar that combines a user status selector, order-in-zone and zones-overview labels, and
 * three icons. They are filled from static HTService fields, the stored login session and the
 * stored settings. refresh() applies the settings to the selector, then runs every update method.
 * Icon clicks open screens or call the ActionListener. Selector changes go to the CountListener,
 * so both listeners must be set before the user can interact.
 */
package com.pelterix.hyprapro.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AudioPlayer;
import app.core.LoginPrefs;
import app.core.SettingsHolder;

import com.pelterix.common.types.ServiceFlags;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.ZoneVehiclesInfoActivity;
import com.pelterix.views.UserStatusView;

import app.database.StatusDao;

public class GlobalStatusInfo extends LinearLayout implements UserStatusView.OnStatusChangeListener {

    View rootView;
    UserStatusView userStatus;
    TextView orderInZoneLabel;
    TextView zonesOverviewLabel;
    ImageView waitingCallIcon;
    ImageView msgDispatchIcon;
    ImageView msgNotificationIcon;

    /**
     * Receives each status the selector reports; it must be set before the status can change,
     * since no null check is made.
     */
    CountListener statusListener;
    /**
     * Called when the notification icon is tapped; it must be set first, since no null check is
     * made.
     */
    ActionListener actionListener;

    /**
     * Starts true, but the label gets its click listener only from setShowZonesOverview(true).
     */
    private boolean showZonesOverview = true;

    public GlobalStatusInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = inflater.inflate(R.layout.view_global_status_info, this, true);

        userStatus = (UserStatusView) rootView.findViewById(R.id.userStatus);

        // Status changes from the selector go through onStatusChange to statusListener.
        userStatus.setOnStatusChangeListener(GlobalStatusInfo.this);
        orderInZoneLabel = (TextView)rootView.findViewById(R.id.lbl_order_in_zone);
        zonesOverviewLabel = (TextView)rootView.findViewById(R.id.lbl_zones_overview);
        waitingCallIcon = (ImageView)rootView.findViewById(R.id.img_waiting_call);
        waitingCallIcon.setOnClickListener(v -> onWaitingCallClick(v));

        msgDispatchIcon = (ImageView)rootView.findViewById(R.id.img_msg_dispatch);
        msgDispatchIcon.setOnClickListener(v -> onMsgDispatchClick(v));

        msgNotificationIcon = (ImageView)rootView.findViewById(R.id.img_msg_notification);
        msgNotificationIcon.setOnClickListener(v -> onMsgNotificationClick(v));

        // Gives the icons their state at inflation, before any refresh call.
        updateMsgDispatchIcon();
        updateNotificationIcon();
    }

    private void onWaitingCallClick(final View view) {
        // Stops any playing sound before the waiting calls list opens.
        AudioPlayer.getInstance().stop();
        ActivityNavigator.openWaitingCallsList(getContext());
    }

    private void onMsgDispatchClick(final View view) {
        ActivityNavigator.openDriverToDispatch(getContext());
    }

    private void onMsgNotificationClick(final View view) {
        actionListener.onAction();
    }

    private void onZonesOverviewClick(final View view) {
        Intent zonesOverview = new Intent(getContext(), ZoneVehiclesInfoActivity.class);
        getContext().startActivity(zonesOverview);
    }

    @Override
    public void onStatusChange(int status) {
        statusListener.onCount(status);
    }

    public int getUserStatus() {
        return userStatus.getStatus();
    }

    public void updateNotificationIcon() {
        ServiceFlags availableActions = HTService.availableActions;
        // While the flags are null, the icon keeps whatever state it had.
        if (availableActions != null) {
            if (availableActions.enabled || availableActions.visible) {
                // Each call while shown restarts the blinking animation.
                msgNotificationIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_cycle_fast));
                msgNotificationIcon.setVisibility(View.VISIBLE);
            }
            else {
                msgNotificationIcon.clearAnimation();
                msgNotificationIcon.setVisibility(View.GONE);
            }
        }
    }

    public void updateMsgDispatchIcon() {
        Session session = LoginPrefs.getInstance(getContext()).getLoginResponse();
        // Shown only when the session theme is 1 and stored settings accept calls; every other
        // case, including missing session or settings, hides it.
        if (session != null && session.theme == 1) {
            StatusDao settings = SettingsHolder.getInstance(getContext()).getSettings();
            if (settings != null && settings.acceptCalls) {
                msgDispatchIcon.setVisibility(View.VISIBLE);
                return;
            }
        }
        msgDispatchIcon.setVisibility(View.GONE);
    }

    public void updateOrderInZoneLabel() {
        orderInZoneLabel.setText(HTService.orderInZone);
    }

    public void updateWaitingCallIcon() {
        // Online shows a blinking icon; offline stops the animation and hides it.
        if (HTService.isOnlineFlag) {
            waitingCallIcon.setVisibility(View.VISIBLE);
            waitingCallIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_cycle_fast));
        }
        else {
            waitingCallIcon.clearAnimation();
            waitingCallIcon.setVisibility(View.GONE);
        }
    }

    public void updateZonesOverviewLabel() {
        // When disabled, the label is left hidden and untouched.
        if (!showZonesOverview) {
            return;
        }

        zonesOverviewLabel.setText(HTService.zonesOverview);
        // HTService.zonesOverview must be non-null here; an empty string hides the label.
        zonesOverviewLabel.setVisibility(HTService.zonesOverview.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setStatusListener(CountListener listener) {
        statusListener = listener;
    }

    public void setUserStatus(int status) {
        userStatus.setStatus(status);
    }

    public void setShowZonesOverview(boolean showZonesOverview) {
        this.showZonesOverview = showZonesOverview;
        if (showZonesOverview) {
            zonesOverviewLabel.setVisibility(VISIBLE);
            zonesOverviewLabel.setOnClickListener(v -> onZonesOverviewClick(v));
        }
        else {
            zonesOverviewLabel.setVisibility(GONE);
            zonesOverviewLabel.setOnClickListener(null);
        }
    }

    public void refresh() {
        StatusDao settings = SettingsHolder.getInstance(getContext()).getSettings();
        if (settings != null) {
            // With calls not accepted, the selector is hidden and its status is left as it was.
            if (!settings.acceptCalls) {
                userStatus.setVisibility(View.GONE);
            } else {
                if (userStatus.getVisibility() != View.VISIBLE) {
                    userStatus.setVisibility(View.VISIBLE);
                }

                // 1 = pickup, 2 = on break, 0 = otherwise
                final int status = settings.pickup ? 1 :
                        (settings.onBreak ? 2 : 0);

                // pickup is checked first, so pickup and onBreak both true give 1.
                userStatus.setStatus(status);
            }
        }

        // These run even when no settings are stored.
        updateOrderInZoneLabel();
        updateZonesOverviewLabel();
        updateWaitingCallIcon();
        updateMsgDispatchIcon();
        updateNotificationIcon();
    }

    /**
     * Its value is the status int from the selector, not a count.
     */
    public interface CountListener {
        void onCount(final int count);
    }

    public interface ActionListener {
        void onAction();
    }
}
