package com.pelterix.common.services;

import com.android.volley.VolleyError;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.core.OrderService;
import app.core.AppSettings;

import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;

import java.util.ArrayList;

import app.database.OfflineActionDb;


public class OfflineActionsService extends IntentService {
	
	/**
	 * Shared by every instance. It blocks a second batch while one is in flight. Only the
	 * callbacks and the catch block clear it.
	 */
	private static boolean running = false;
	private final int batchSize = 20;
	private String userSuid;
	
	public OfflineActionsService(){
		super("Offline Sync");
	}
	
	private void onSubmitSuccess(TextPayload task){
		OfflineActionDb.deleteFailedActions(this);
		OfflineActionsService.running = false;
	}

	private void onSubmitFailure(VolleyError error){
		OfflineActionDb.resetFailedActions(this);
		OfflineActionsService.running = false;
	}
	
	private void submitItems(TaskRecord[] items){
		AppSettings settings = AppSettings.getInstance(this);
		OfflineActionsService service = this;
		OrderService.performAction(this, userSuid, null, items, 
			settings.getServiceUrl(), success -> service.onSubmitSuccess(success), 
			failure -> service.onSubmitFailure(failure));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(OfflineActionsService.running){
			Log.e("AppLog", "OfflineActionsService is already running...");
			return;
		}

		userSuid = intent.getStringExtra("suid");
		if(TextUtils.isEmpty(userSuid))
			return;

		// Handles at most batchSize (20) actions per intent. Null or empty returns without setting
		// the flag.
		ArrayList<TaskRecord> actions = OfflineActionDb.getPendingActions(batchSize, this);
		if(actions == null || actions.size() == 0)
			return;

		OfflineActionsService.running = true;

		try {
			// Rows up to the last fetched action's date are marked before sending. On
			// success they are deleted, and on failure or an exception they are reset.
			OfflineActionDb.markFailedBefore(actions.get(actions.size() - 1).date, this);
			submitItems(actions.toArray(new TaskRecord[0]));
		} catch (Exception ex) {
			OfflineActionDb.resetFailedActions(this);
			OfflineActionsService.running = false;
		}
	}
}
