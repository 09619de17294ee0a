/*
 * Shows a list of options fetched from the order service and sends the id of the chosen option to
 * move registration forward. onCreate finds the header views, sets up the list and the continue
 * button in bindInputView, then loadCurrentStep fetches the options through loadSteps. A status 1
 * reply builds a StepAdapter and may replace the header texts. The adapter holds the one selected
 * position, which the continue handler reads before calling submitStep; a status 1 reply to that
 * call opens step 4 and closes this screen. Both network calls show progress before sending and
 * dismiss it in a finally block inside each callback.
 */
package com.pelterix.registration;

import com.android.volley.VolleyError;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.OrderService;
import app.core.MessageDisplay;
import app.core.RegistrationPrefs;
import app.core.VolleyManager;

import com.pelterix.common.types.EmptyRecord;
import com.pelterix.common.types.RoomList;
import com.pelterix.common.types.RoomOption;

import res.IdResources;
import res.LayoutResources;
import res.StringIds;
import res.ThemeResources;

import java.util.ArrayList;

import com.android.volley.Response;

public class RegistrationStep3Activity extends BaseRegistrationActivity {
    /**
     * Stays null until loadSteps gets a status 1 reply; the continue handler checks for null, so a
     * tap before loading shows the selection-required message instead of failing.
     */
    StepAdapter adapter;
    RecyclerView recyclerView;
    TextView titleView,subtitleView;

    /**
     * Single-choice adapter: selectedPosition is its only selection state, and bind compares each
     * row's position with it to decide whether to draw that row highlighted.
     */
    class StepAdapter
            extends RecyclerView.Adapter<StepAdapter.ItemViewHolder> {

        private ArrayList<RoomOption> items;
        /**
         * -1 means nothing has been chosen, and getSelectedItem returns null in that case.
         */
        private int selectedPosition = -1;
        /**
         * Read once from the first inflated row, so a row that loses the highlight goes back to
         * the layout's own text color; -1 marks the color as not yet read.
         */
        int defaultTextColor = -1;
        public StepAdapter(ArrayList<RoomOption> list) {
            this.items = list;
        }

        public RoomOption getSelectedItem() {
            RoomOption result=null;
            if (selectedPosition>=0)
                result=items.get(selectedPosition);
            return  result;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            RoomOption item = items.get(position);
            holder.bind(item, position);

        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutResources.optionItem, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            if (defaultTextColor == -1) {
                defaultTextColor = holder.titleView.getCurrentTextColor();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when the click happens, not when the view is
                    // created, because one holder is reused for different rows as the list
                    // scrolls.
                    int position = recyclerView.getChildAdapterPosition(v);
                    int olderPosition = selectedPosition;
                    selectedPosition = position;
                    // Both the old and the new row are rebound, so the old highlight is cleared
                    // and the new one is drawn; tapping the same row twice keeps it selected.
                    notifyItemChanged(olderPosition);
                    notifyItemChanged(selectedPosition);
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            // A reply with a null list shows an empty list instead of throwing.
            return (items != null) ? items.size() : 0;
        }
        class ItemViewHolder extends RecyclerView.ViewHolder {
            protected TextView titleView, subtitleView;
            protected ImageView iconView;

            public ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(IdResources.optionTitle);
                subtitleView = itemView.findViewById(IdResources.optionSubtitle);
                iconView = itemView.findViewById(IdResources.optionCheckIcon);
            }

            public void bind(RoomOption item, int position) {
                String title = item.code;
                // A null label counts as empty, and so does one made only of whitespace, so the
                // subtitle is hidden for both; when a label is shown, it is the untrimmed label
                // that gets displayed.
                String subtitle = item.label != null ? item.label.trim() : "";
                titleView.setText(title);
                int textColor = defaultTextColor;
                int iconVisibility = View.GONE;
                // Color and icon visibility are set on every bind, because a recycled view keeps
                // whatever the previous row left on it.
                if (selectedPosition == position) {
                    textColor = ContextCompat.getColor(RegistrationStep3Activity.this, ThemeResources.selectedItemColor);
                    iconVisibility = View.VISIBLE;
                }
                iconView.setVisibility(iconVisibility);
                titleView.setTextColor(textColor);
                subtitleView.setTextColor(textColor);
                if (subtitle == null || subtitle.length() == 0) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(item.label);
                    subtitleView.setVisibility(View.VISIBLE);
                }
                // Row backgrounds alternate by position: rows 0, 2 and 4 get the even background,
                // and rows 1, 3 and 5 get the odd one.
                int backgroundId = ((position % 2) == 0) ? ThemeResources.evenRowBackground : ThemeResources.oddRowBackground;
                itemView.setBackgroundResource(backgroundId);
            }
        }
    }
    /**
     * Sends the chosen option's id for this registration. Status 1 opens step 4 and finishes this
     * screen, and status 0 shows the server's message or a generic error; any other status only
     * dismisses progress.
     */
    private void submitStep(String registrationId, int category){
        showProgress();
        String url = RegistrationPrefs.getInstance(this).getServiceUrl();
        RegistrationStep3Activity activity=this;
        OrderService.selectProfession(getApplicationContext(),registrationId, category,url, new Response.Listener<EmptyRecord>() {
            @Override
            public void onResponse(EmptyRecord data) {
                try {
                    int status = data.status;
                    switch (status) {
                        case 1:
                            RegistrationStep4Activity.start(activity);
                            finish();
                            break;
                        case 0:
                            String message = data.message;
                            // A missing or empty server message falls back to the generic error
                            // string.
                            if (message == null || message.isEmpty())
                                message = getResources().getString(StringIds.genericError);
                            MessageDisplay.showErrorMessage(activity, message);
                            break;
                    }
                }finally { dismissProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String errorMessage = VolleyManager.errorMessage(error, getApplicationContext());
                    MessageDisplay.showErrorMessage(activity, errorMessage);
                }finally {dismissProgress();}
            }
        });
    }
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistrationStep3Activity.class);
        context.startActivity(intent);
    }
    /**
     * Reads the stored registration id and loads the options for it.
     */
    protected void loadCurrentStep(){
        String registrationId=RegistrationPrefs.getInstance(this).getRegistrationId();
        loadSteps(registrationId);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.registrationStep3);
        setupToolbar();
        titleView=findViewById(IdResources.stepTitle);
        subtitleView=findViewById(IdResources.stepSubtitle);
        bindInputView();
        // Runs after bindInputView, because the reply handler puts the adapter on recyclerView,
        // which is only looked up there.
        loadCurrentStep();
    }
    @Override
    protected void bindInputView() {
        // The base setup provides inputView, which is used below as the continue button.
        super.bindInputView();
        recyclerView=findViewById(IdResources.optionList);
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both cases, no adapter yet and no row tapped, show the selection-required
                // message instead of submitting.
                RoomOption selected = (adapter != null) ? adapter.getSelectedItem() : null;
                if (selected!=null) {
                    RegistrationStep3Activity activity=RegistrationStep3Activity.this;
                    String registrationId= RegistrationPrefs.getInstance(activity).getRegistrationId();
                    // The server receives the option's id, not its position in the list.
                    submitStep(registrationId, selected.id);
                }else
                    MessageDisplay.showErrorResource(RegistrationStep3Activity.this, StringIds.selectionRequired);
            }
        });
    }
    /**
     * Fetches the option list for the given registration id. On status 1 a new adapter replaces
     * any earlier one, so reloading also clears the selection; the start and end texts replace the
     * title and subtitle only when they are not empty. A network error, unlike in submitStep, is
     * reported through showErrorAndExit.
     */
    public void loadSteps(String reference) {
        showProgress();
        String url = RegistrationPrefs.getInstance(this).getServiceUrl();
        RegistrationStep3Activity activity=this;
        OrderService.fetchProfessions(getApplicationContext(),reference, url, new Response.Listener<RoomList>() {
            @Override
            public void onResponse(RoomList data) {
                try {
                    int status = data.status;
                    switch (status) {
                        case 1:
                            adapter = new StepAdapter(data.rooms);
                            recyclerView.setAdapter(adapter);
                            if (data.start!=null && !data.start.isEmpty())
                                titleView.setText(data.start);
                            if (data.end!=null && !data.end.isEmpty())
                                subtitleView.setText(data.end);
                            break;
                        case 0:
                            String message = data.message;
                            if (message == null || message.isEmpty())
                                message = getResources().getString(StringIds.genericError);
                            MessageDisplay.showErrorMessage(activity, message);
                            break;
                    }
                }finally { dismissProgress(); }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    String errorMessage = VolleyManager.errorMessage(error, getApplicationContext());
                    showErrorAndExit(errorMessage);
                }finally {dismissProgress();}
            }
        });
    }
}
