package app.conditions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.core.AppSettings;
import app.core.MessageDisplay;
import app.core.OrderService;
import app.core.PrintState;
import app.core.LoginPrefs;
import app.core.UiUtils;
import app.database.ActionCategoryDao;
import app.database.ActionDao;
import app.database.DatabaseHelper;
import app.database.LocationDao;
import app.database.OfflineActionDb;

import com.pelterix.common.types.ItemSummary;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.Reservation;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;
import com.pelterix.hyprapro.service.HTService;

import java.util.ArrayList;

import ui.dialogs.DialogFactory;

import com.android.volley.VolleyError;

public class ActionsDialog extends Dialog implements View.OnClickListener, ResultHandler, InputStringDialog.InputListener {

    RecyclerView recyclerView;
    CategoryAdapter categoryAdapter = null;
    ActionAdapter actionAdapter = null;
    View progressPanel;
    Button btnClose;
    TextView lblEmpty, lblTitle;
    String ref, module, mode;
    Voyage session;
    Leg request;
    Activity activity;
    private ItemSummary selectedCategory = null;
    Button btnBack;
    InputStringDialog detailDialog;

    public ActionsDialog(Context context, Leg request, Voyage session) {
        super(context, R.style.AppDialog_Alert_WithTitle);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationLeftInOut;
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().
                getColor(android.R.color.transparent)));

        activity = (Activity) context;
        this.session = session;
        this.request = request;

        if(request == null){
            mode = "R";
            ref = session.reservationUid;
        }else{
            switch (request.contact.kind) {
                case "D":
                    mode = "D";
                    ref = request.id;
                    break;
                case "E":
                    mode = "E";
                    ref = request.id;
                    break;
                default:
                    mode = "R";
                    ref = session.reservationUid;
                    break;
            }
        }
        module = this.session.transportMode;
    }

    private void loadCategories() {
        selectedCategory = null;
        setTitle2(activity.getString(R.string.title_actions_and_categories,
                module.toUpperCase()));
        final ArrayList<ItemSummary> items = ActionDao.loadSummaries(module, mode, getContext());
        items.addAll(ActionCategoryDao.getActionCategories(module, mode, getContext()));
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(items, this);
        } else {
            categoryAdapter.setItems(items);
        }
        recyclerView.setAdapter(categoryAdapter);
        btnBack.setVisibility(View.GONE);
    }

    private void loadActions() {
        final ArrayList<Reservation> items = ActionDao.loadActions(selectedCategory.id, module, mode, ref, getContext());
        setTitle2(module.toUpperCase() + "> " +
                selectedCategory.name);
        if (actionAdapter == null) {
            actionAdapter = new ActionAdapter(items, this);
        } else {
            actionAdapter.setItems(items);
        }
        lblEmpty.setVisibility(actionAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        recyclerView.setAdapter(actionAdapter);
        btnBack.setVisibility(View.VISIBLE);
    }

    private void showCategories() {
        lblEmpty.setVisibility(View.INVISIBLE);
        loadCategories();
    }

    private void close() {
        this.cancel();
    }

    private void handleResult(final Reservation item, TextPayload response) {
        try {
            switch (response.status) {
                case -20:
                    //Force a logout here
                    MyApplication.logoutToLogin(activity, "invalid_session");
                    return;
                case -450:
                case -400:
                case 0:
                    MessageDisplay.showErrorResource(activity, R.string.error_operation_failed);
                    return;
                case 2:
                case 3:
                    MessageDisplay.showWarningMessage(activity, response.message);
                    return;
                case 1:
                    onActionSucceeded(item, response.secondary);
                    return;
            }
        } finally {
            progressPanel.setVisibility(View.GONE);
        }
    }

    private void handleError(VolleyError error) {
        try {
            MessageDisplay.showErrorDetails(activity, error);
        } finally {
            progressPanel.setVisibility(View.GONE);
        }
    }

    private void onActionSucceeded(Reservation item, String secondary) {
        if (item.reference != null && !item.reference.isEmpty()) {
            DatabaseHelper.executeStatement(String.format(item.reference, ref), activity);
        }
        if (secondary != null && !secondary.isEmpty()) {
            DatabaseHelper.executeStatement(secondary, activity);
        }
        this.dismiss();
        MessageDisplay.showSuccessTitled(activity, item.title, getContext().getResources().getString(R.string.operation_succeeded));
    }

    private void executeAction(final Reservation item, String targetName) {
        Session s = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (s == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        sendAction(s.host, s.path, item, targetName);
    }

    private void sendAction(final String host, String userName,
                            final Reservation item,
                            final String targetName) {
        final Context context = getContext();
        TaskRecord record =
                TaskRecord.create(userName, null, mode, item.uid, ref, null, false);
        record.data = targetName;
        Location res = null;
        if (item.startHour == 1) {
            res = UiUtils.recentLocation(record.getCreatedAt(),
                    session.details.seatNumber);
            if (res != null) {
                record.location = new LocationFix(res);
            }
        }
        boolean stmMode = session.isStmMode();
        if (session.details.terminal == 1 &&
                HTService.canRun(stmMode, activity)) {
            if (stmMode) {
                LocationDao.insertLocation(host, res, AppSettings.getInstance(context)
                                .getCurrentVignette(context),
                        PrintState.status, record, context);
            } else {
                OfflineActionDb.insertAction(record, context);
            }
            onActionSucceeded(item, null);
            return;
        }
        progressPanel.setVisibility(View.VISIBLE);
        String serviceUrl = AppSettings.getInstance(context).getServiceUrl();
        OrderService.performAction(context.getApplicationContext(), host, record, null,
                serviceUrl, (res2) -> ActionsDialog.this.handleResult(item, res2),
                this::handleError);
    }

    @Override
    public void onSuccess(ItemSummary item) {
        selectedCategory = item;
        loadActions();
    }

    @Override
    public void onFailure(final Reservation item) {
        switch (item.endHour) {
            case 1:
                Context context = getContext();
                DialogFactory.createTwoButtonDialog(context,
                        context.getResources().getString(R.string.dialog_confirmation),
                        item.title,
                        R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executeAction(item, null);
                            }
                        }, R.string.no, null,
                        R.style.DialogAnimationShowFromBottom,
                        0)
                        .show();
                break;
            case 2:
                if(detailDialog == null) {
                    detailDialog  = new InputStringDialog(getContext());
                }
                detailDialog.show();
                detailDialog.setItem(item);
                detailDialog.setListener(this);
                break;
        }
    }

    @Override
    public void onInputSubmitted(Reservation item, String result){
        executeAction(item, result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                close();
                break;
            case R.id.btn_back:
                showCategories();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_events);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(
                getContext().getApplicationContext(),
                (int) (20));
        recyclerView.addItemDecoration(decoration);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.GONE);
        lblEmpty = (TextView) findViewById(R.id.lbl_empty);
        lblTitle = (TextView) findViewById(R.id.lbl_title);

        progressPanel = findViewById(R.id.pnl_progress);
        loadCategories();
    }

    public void setTitle2(String t){
        lblTitle.setText(t);
    }

    class ActionAdapter extends
            RecyclerView.Adapter<ActionAdapter.ActionHolder> {

        private ArrayList<Reservation> items;
        private ResultHandler listener;

        public ActionAdapter(ArrayList<Reservation> list, ResultHandler listener) {
            setItems(list);
            this.listener = listener;
        }

        @NonNull
        @Override
        public ActionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_stm_action, parent, false);
            return new ActionHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull ActionHolder holder, int position) {
            final Reservation item = items.get(position);
            holder.titleView.setText(item.title);
            if (item.subtitle != null && !item.subtitle.isEmpty()) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(item.subtitle);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }

            switch (item.endHour){
                case 1:
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.ic_send_black_24dp);
                    break;
                case 2:
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.ic_comment_black_24dp);
                    break;
                default:
                    holder.iconView.setVisibility(View.INVISIBLE);
                    break;
            }
            holder.item = item;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public void setItems(ArrayList<Reservation> items) {
            this.items = items;
        }

        class ActionHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public TextView titleView, descriptionView;
            public ImageView iconView;
            public Reservation item;
            ResultHandler actionListener;

            public ActionHolder(View v, ResultHandler listener) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.lbl_text1);
                descriptionView = (TextView) v.findViewById(R.id.lbl_description);
                iconView = v.findViewById(R.id.img);
                actionListener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                actionListener.onFailure(item);
            }
        }
    }

    class CategoryAdapter extends
            RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

        private ArrayList<ItemSummary> items;
        private ResultHandler listener;

        public CategoryAdapter(ArrayList<ItemSummary> list, ResultHandler listener) {
            setItems(list);
            this.listener = listener;
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_stm_action_category, parent, false);
            return new CategoryHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            final ItemSummary item = items.get(position);
            holder.titleView.setText(item.name);
            if (item.code != null && !item.code.isEmpty()) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(item.code);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }

            switch (item.count){
                case 0:
                    holder.iconView.setImageResource(R.drawable.ic_list_black_24dp);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.iconView.setImageResource(R.drawable.ic_send_black_24dp);
                    holder.moreIcon.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.iconView.setImageResource(R.drawable.ic_comment_black_24dp);
                    holder.moreIcon.setVisibility(View.INVISIBLE);
                    break;
            }
            holder.item = item;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        public void setItems(ArrayList<ItemSummary> items) {
            this.items = items;
        }

        class CategoryHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {
            public TextView titleView, descriptionView;
            public ImageView iconView, moreIcon;
            public ItemSummary item;
            ResultHandler listener;

            public CategoryHolder(View v, ResultHandler listener) {
                super(v);
                titleView = (TextView) v.findViewById(R.id.lbl_text1);
                descriptionView = (TextView) v.findViewById(R.id.lbl_description);
                iconView = v.findViewById(R.id.img);
                moreIcon = v.findViewById(R.id.more);
                this.listener = listener;
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (this.item.count == 0) {
                    this.listener.onSuccess(this.item);
                } else {
                    final Reservation item = ActionDao.loadAction(this.item.id, view.getContext());
                    this.listener.onFailure(item);
                }
            }
        }
    }
}
