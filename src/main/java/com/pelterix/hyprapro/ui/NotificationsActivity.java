/*
 * Lists stored notification messages for the signed-in user. onCreate zeroes the unseen count and
 * builds the drawer. loadNotifications then reads messages keyed by the session's path through
 * MessageDao and shows them with NotificationAdapter.
 */
package com.pelterix.hyprapro.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import app.core.LoginPrefs;
import app.base.BaseDrawerActivity;

import app.database.MessageDao;
import app.database.SettingsStore;

import com.pelterix.common.types.AccountInfo;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.R;

import ui.adapter.NotificationAdapter;

import java.util.ArrayList;

public class NotificationsActivity extends BaseDrawerActivity {



    ListView listView;
    NotificationAdapter adapter = null;

    @Override
    protected int getHiddenMenuItemId() {
        return R.id.nav_notifications;
    }

    /**
     * With no stored session this returns silently and the list gets no adapter; each call
     * replaces the adapter with a fresh one.
     */
    public void loadNotifications() {
        Context applicationContext = getApplicationContext();

        Session user = LoginPrefs.getInstance(this).getLoginResponse();
        if (user == null) {
            return;
        }


        ArrayList<AccountInfo> list = MessageDao.getMessages(user.path, applicationContext);

        listView = findViewById(R.id.list);
        adapter = new NotificationAdapter(this,  list);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset before super.onCreate, so the count is already zero as this screen opens.
        SettingsStore.setUnseenNotificationCount(0, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        super.setupNavigationDrawer();
        loadNotifications();


    }
}
