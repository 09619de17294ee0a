/*
 * Lists the sound types as rows showing each type's name and its current sound, and lets the user
 * change or reset them. Row type ids come from the one-based position in the ringtone_types string
 * array and match the constants below. A tap opens RingtoneAttachActivity with request code 10,
 * and when it returns RESULT_OK the rows are rebuilt so they reflect SoundPrefs. A long press,
 * offered only for types with a stored sound, asks for confirmation and then clears that sound.
 */
package com.pelterix.hyprapro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.LoginPrefs;
import app.core.SoundPrefs;

import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;
import java.util.List;

public class RingtoneTypesActivity extends BaseHyprActivity {

    /**
     * Intent extra key that RingtoneAttachActivity reads for the type id.
     */
    public static final String TYPE_ARG = "type";
    /**
     * Type ids 1 to 8; buildTypes assigns ids by array position, so these values follow the order
     * of the ringtone_types array.
     */
    public static final int RINGTONE_IC_DEMANDE = 0x01; // 1
    public static final int RINGTONE_IC_NOTIF = 0x02; // 2
    public static final int RINGTONE_IC_NOTIF_NOTIF = 0x03; // 3
    public static final int RINGTONE_IC_CANCEL = 0x04; // 4
    public static final int RINGTONE_IC_CALL_AVAILABILE = 0x05; // 5
    public static final int RINGTONE_IC_ACTION_AVAILABILE = 0x06; // 6
    public static final int RINGTONE_IC_NO_GPS = 0x07; // 7
    public static final int RINGTONE_IC_POSITION_REQUEST = 0x08; // 8

    /**
     * Example: the third array entry becomes type 3, RINGTONE_IC_NOTIF_NOTIF. A new list is built
     * on every call.
     */
    private ArrayList<RingtoneType> buildTypes() {
        ArrayList<RingtoneType> types = new ArrayList<RingtoneType>();
        String[] typeNames = getResources().getStringArray(R.array.ringtone_types);
        for(int i=0;i<typeNames.length; i++) {
            types.add(new RingtoneType(typeNames[i], i + 1));
        }
        return types;
    }

    /**
     * Same type-to-setter mapping as saveRingtone in RingtoneAttachActivity; null clears the sound
     * and an unknown type writes nothing.
     */
    private void applyRingtone(String path, int ringtoneType) {
        SoundPrefs prefs = SoundPrefs.getInstance(this);
        switch (ringtoneType) {
            case RINGTONE_IC_DEMANDE:
                prefs.setNewCallSound(path);
                break;
            case RINGTONE_IC_NOTIF:
                prefs.setNotifSound(path);
                break;
            case RINGTONE_IC_CANCEL:
                prefs.setCalledCancelSound(path);
                break;
            case RINGTONE_IC_CALL_AVAILABILE:
                prefs.setCallsAvailableSound(path);
                break;
            case RINGTONE_IC_ACTION_AVAILABILE:
                prefs.setActionsAvailableSound(path);
                break;
            case RINGTONE_IC_NO_GPS:
                prefs.setNoGpsSound(path);
                break;
            case RINGTONE_IC_NOTIF_NOTIF:
                prefs.setNotifAlertSound(path);
                break;
            case RINGTONE_IC_POSITION_REQUEST:
                prefs.setVehicleAskedSound(path);
                break;
        }
    }

    public class RingtoneType {
        public String name;
        public int type;

        public RingtoneType(String typeName, int typeId) {
            this.name = typeName;
            this.type = typeId;
        }

        /**
         * Shows the stored sound name without its last extension, or the default label when none
         * is stored. Example: 'bell.mp3' shows 'bell' and 'a.b.wav' shows 'a.b'; a name with no
         * dot is shown whole.
         */
        public String displayName(Context context) {
            SoundPrefs prefs = SoundPrefs.getInstance(getApplicationContext());
            String soundName = prefs.getSoundName(type);
            if (soundName == null || soundName.isEmpty())
                soundName = context.getResources().getString(R.string.lblDefault);
            else if (soundName.lastIndexOf(".") >= 0)
                soundName = soundName.subSequence(0, soundName.lastIndexOf(".")).toString();
            return soundName;
        }
    }

    public interface TypeActionListener {
        void onItemClick(RingtoneType type);
        boolean onItemLongClick(RingtoneType type);
    }

    /**
     * Adapter over a list that setItems replaces as a whole; one listener is shared by all rows.
     */
    public class TypesAdapter extends RecyclerView.Adapter<TypesAdapter.TypeViewHolder> {
        private List<RingtoneType> items;
        private final TypeActionListener listener;

        public TypesAdapter(ArrayList<RingtoneType> items, TypeActionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ringtone_type, parent, false);
            return new TypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            holder.bind(items.get(position), position, listener);
        }

        /**
         * Swaps in the new list and redraws every row; used after a reset or a returned result.
         */
        public void setItems(List<RingtoneType> newItems) {
            this.items = newItems;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class TypeViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private TextView ringtoneView;

            public TypeViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
                ringtoneView = itemView.findViewById(R.id.ringtone);
            }

            public void bind(final RingtoneType type, int position, final TypeActionListener listener) {
                // Rows are numbered from 1, so position 0 shows '1 - ' followed by the type name.
                titleView.setText((position + 1) + " - " + type.name);
                ringtoneView.setText(type.displayName(RingtoneTypesActivity.this.getApplicationContext()));

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(type);
                    }
                });

                // Long click resets the ringtone, so only offer it when one is set
                SoundPrefs prefs = SoundPrefs.getInstance(getApplicationContext());
                String soundName = prefs.getSoundName(type.type);
                // Set or cleared on every bind, because a recycled holder would otherwise keep a
                // previous row's long-click listener.
                if (soundName == null || soundName.isEmpty())
                    this.itemView.setOnLongClickListener(null);
                else
                    this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return listener.onItemLongClick(type);
                        }
                    });
                // Row colours alternate by position, with even positions using even_bg.
                int bgResource = (position % 2 == 0) ? R.color.even_bg : R.color.odd_bg;
                this.itemView.setBackgroundResource(bgResource);
            }

        }
    }

    RecyclerView recyclerView;
    RingtoneTypesActivity.TypesAdapter adapter = null;

    /**
     * Does nothing when the layout has no lbl_error view; showError below follows the same rule.
     */
    @Override
    public void clearErrorLabel() {
        TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText("");
            errorLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showError(String msg) {
        TextView errorLabel = findViewById(R.id.lbl_error);
        if (errorLabel != null) {
            errorLabel.setText(msg);
            errorLabel.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_ringtone_types);
        setupToolbar();
        super.refreshStatusInfo();
        // Without a session the user is sent to login, and the list and adapter are not created.
        Session session = LoginPrefs.getInstance(this).getLoginResponse();
        if (session == null) {
            MyApplication.logoutToLogin(this, "invalid_session");
            return;
        }
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        adapter = new TypesAdapter(buildTypes(), new TypeActionListener() {
            @Override
            public void onItemClick(RingtoneType type) {
                // Request code 10 is the one onActivityResult checks.
                RingtoneAttachActivity.start(RingtoneTypesActivity.this, 10, type.type);
            }

            // Clears the stored sound, then rebuilds the rows so this row shows the default label
            // and no longer offers a long press.
            private void onResetConfirmed(RingtoneType type, DialogInterface dialogI, int valueI) {
                RingtoneTypesActivity.this.applyRingtone(null, type.type);
                RingtoneTypesActivity.this.adapter.setItems(RingtoneTypesActivity.this.buildTypes());
            }

            @Override
            public boolean onItemLongClick(RingtoneType type) {
                new AlertDialog.Builder(RingtoneTypesActivity.this)
                        .setTitle(R.string.dlg_title_confirmation)
                        .setMessage(R.string.msg_reset_ringtone)
                        .setIcon(R.drawable.ic_question)
                        .setPositiveButton(R.string.yes, (dialogI,valueI)->onResetConfirmed(type, dialogI, valueI))
                        .setNegativeButton(R.string.no, null)
                        .show();

                // Returns true to consume the long press, so the row's click does not also fire.
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Toolbar setupToolbar() {
        Toolbar toolbar = super.setupToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        return toolbar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Apply completion and Reset in RingtoneAttachActivity both return RESULT_OK; Cancel and
        // back leave the default cancelled result, so the list is not rebuilt in those cases.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            adapter.setItems(buildTypes());
        }
    }

    /**
     * Started without a result request, unlike RingtoneAttachActivity.start.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RingtoneTypesActivity.class);
        context.startActivity(intent);
    }
}
