/*
 * Lists the names of the tables in the local database and, when a name is tapped, uploads that
 * table's contents to the server. The table is dumped as HTML, Base64-encoded and sent with the
 * stored session's host and path; the reply shows a success toast or an error label. Any
 * options-menu item returns to the home screen.
 */
package com.pelterix.hyprapro.ui;

import com.android.volley.VolleyError;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.OrderService;
import app.core.AppSettings;
import app.core.LoginPrefs;
import app.database.DatabaseHelper;
import app.audio.DividerItemDecoration;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.ActivityNavigator;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import com.android.volley.Response;

public class SaveToServerActivity extends BaseHyprActivity {
    /**
     * Set from the session in onCreate; the row click handler reads the session again rather than
     * this field.
     */
    String suid;
    //Recycler view related
    RecyclerView recyclerView;
    /**
     * Adapter over the table names; each row is a single text view whose click uploads the table
     * named by its current text.
     */
    class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowViewHolder> {

        class RowViewHolder extends RecyclerView.ViewHolder {
            protected final TextView textView;

            public RowViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Host and path are read from the stored session at click time, not when
                        // the row was bound.
                        Session session = LoginPrefs.getInstance(view.getContext()).getLoginResponse();
                        saveToServer(session.host, session.path, textView.getText().toString());
                    }
                });
            }
        }

        //data -> holds a collection of table names from the database
        private ArrayList<String> items;

        public RowAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RowViewHolder holder, final int position) {
            String tableName = items.get(position);
            holder.textView.setText(tableName);

        }

        @Override
        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text, parent, false);
            return new RowViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list.
            return items != null ? items.size() : 0;
        }
    }
    RowAdapter adapter;
    // Custom functions
    private void goHome() {
        // Opens home with FLAG_ACTIVITY_CLEAR_TOP and a right-slide transition.
        ActivityNavigator.openHomeWithFlags(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(SaveToServerActivity.this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must run after onCreate has built the adapter, because the adapter field is attached
        // here.
        recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 0));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows progress, dumps the table, sends it, and closes the progress in every response or
     * error path through finally blocks.
     */
    private void saveToServer(String suid, String path, String tableName){

        clearErrorLabel();
        showProgressTitled("", getResources().getString(R.string.processing));
        String data = "";
        // The helper is closed as soon as the dump is read; the request itself runs without the
        // database open.
        try ( DatabaseHelper db = new DatabaseHelper(this);) {
                data = db.dumpTableAsHtml(tableName);
        }

        String serviceUrl = AppSettings.getInstance(this).getServiceUrl();
        // The dump is converted with the platform default charset, and Base64.DEFAULT inserts line
        // breaks into the encoded text.
        OrderService.saveToServer(getApplicationContext(), suid, path, Base64.encodeToString(data.getBytes(),Base64.DEFAULT), serviceUrl, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer rsp) {
                try {
                    // Only 1 (success) and 0 (failure) are handled; any other value just closes
                    // the progress.
                    switch (rsp) {
                        case 1:
                            Toast.makeText(SaveToServerActivity.this, getResources().getString(R.string.msg_operartion_success), Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            Log.e("HypraPro", "SaveToServerActivity.saveToServer : ServerResponse_Error");
                            showError(getResources().getString(R.string.error_operation_failed));
                            break;
                    }
                } finally {
                    dismissProgress();
                }
            }
        },  new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError result) {
                        try {
                            // The error label is set only for a non-null error, but the progress
                            // closes either way.
                            if (result != null){
                                showError(getResources().getString(R.string.error_operation_failed));
                            }
                        } finally {
                            dismissProgress();
                        }
                    }
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_to_server);
        super.setupToolbar();

        // Without a session the user is sent to login and the table list is never built.
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        this.suid = session.host;

        // Table names are read once here, so the list does not change while the activity is open.
        try (DatabaseHelper dbh = new DatabaseHelper(getApplicationContext())) {
            ArrayList<String> tables = dbh.getTableNames();
            adapter = new RowAdapter(tables);
        }

        setupRecyclerView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up button, is treated as a request to go home
        // and reported as handled.
        goHome();
        return true;
    }
}
