package app.conditions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.DividerItemDecoration;
import app.config.AppConfig;
import app.core.AnimationHelper;
import app.core.AppSettings;
import app.core.OrderService;
import app.core.LoginPrefs;

import com.pelterix.common.types.ItemsResponse;
import com.pelterix.common.types.Session;
import com.pelterix.hyprapro.MyApplication;
import com.pelterix.hyprapro.R;

import java.util.ArrayList;

import com.android.volley.VolleyError;
import com.android.volley.Response;

public class EvalsDialog extends androidx.appcompat.app.AlertDialog {

    String userKey;
    RecyclerView recyclerView;
    EvalAdapter evalAdapter;
    int currentRating;
    OnRatingChangedListener listener = null;
    Activity activity;

    public EvalsDialog(Context context, OnRatingChangedListener listener) {
        super(context, R.style.AppDialog_Alert);
        activity = (Activity) context;
        this.listener = listener;
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationShowFromBottom;
    }

    private void loadEvals() {
        final Context context = getContext();
        String serviceUrl = AppSettings.getInstance(context).getServiceUrl();
        OrderService.fetchEvals(context.getApplicationContext(),
                userKey, serviceUrl,
                new Response.Listener<ItemsResponse>() {
                    @Override
                    public void onResponse(ItemsResponse response) {
                        switch (response.status) {
                            case -450:
                            case -400:
                            case 0:
                                Log.e("FieldApp", getContext().getResources()
                                        .getString(R.string.internal_error));
                                cancel();
                                return;
                            case -20:
                                //Force a logout here
                                MyApplication.logoutToLogin(activity, "invalid_session");
                                return;
                            case 1:
                                try {
                                    if (currentRating != response.total) {
                                        Session s = LoginPrefs.getInstance(getContext())
                                                .getLoginResponse();
                                        s.options.height = response.total;
                                        LoginPrefs.getInstance(getContext()).saveLoginResponse(s);
                                        if (listener != null) {
                                            listener.onRatingChanged(response.total);
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                                showResult(response);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            EvalsDialog.this.cancel();
                        }
                    }
                });
    }

    private void setupList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration decoration = new DividerItemDecoration(
                activity.getApplicationContext(),
                (int) (40));
        recyclerView.addItemDecoration(decoration);
    }

    private void showResult(ItemsResponse response) {
        evalAdapter = new EvalAdapter(response.items);
        recyclerView.setAdapter(evalAdapter);

        if (response.message.length() > 0) {
            TextView lblMessage = (TextView) findViewById(R.id.lbl_message);
            lblMessage.setVisibility(View.VISIBLE);
            lblMessage.setText(response.message);
        }
        AnimationHelper.crossFade(findViewById(R.id.view_progress),
                findViewById(R.id.pnl_content),
                AppConfig.getShortAnimTime(getContext()));
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.dialog_my_evals);
        Session s = LoginPrefs.getInstance(getContext()).getLoginResponse();
        if (s == null) {
            MyApplication.logoutToLogin(activity, "invalid_session");
            return;
        }
        this.userKey = s.host;
        this.currentRating = s.options.height;
        setupList();
        loadEvals();

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvalsDialog.this.cancel();
            }
        });
    }

    class EvalAdapter extends
            RecyclerView.Adapter<EvalAdapter.EvalHolder> {

        private ArrayList<ItemsResponse.Item> items;

        public EvalAdapter(ArrayList<ItemsResponse.Item> items) {
            this.items = items;
        }

        @Override
        public EvalHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_my_eval, parent, false);
            return new EvalHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EvalHolder holder, int position) {
            final ItemsResponse.Item item = items.get(position);
            holder.labelView.setText(item.name);
            holder.ratingBar.setRating(item.quantity);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        class EvalHolder extends RecyclerView.ViewHolder {
            protected TextView labelView;
            protected RatingBar ratingBar;

            public EvalHolder(View v) {
                super(v);
                labelView = (TextView) v.findViewById(R.id.lbl);
                ratingBar = (RatingBar) v.findViewById(R.id.rate_bar);
            }
        }
    }

    public interface OnRatingChangedListener {
        void onRatingChanged(int newRating);
    }
}
