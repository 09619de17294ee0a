/*
 * Builds a passenger TicketRecord from two address pickers and two text fields, then hands it to
 * saveAndSubmit from the base trip-edit activity. initViews fills both pickers with the client's
 * stored places. onCreate sets the two minute values kept by the base class. onAddClicked requires
 * an origin, derives start and end times from the route's last voyage and the two places, and
 * stamps the record with a random code and the route id.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.base.BaseTripEditActivity;
import app.core.DateUtils;
import app.core.MessageDisplay;
import app.database.PastilleDb;
import app.database.ReservationDao;

import com.pelterix.common.types.NamedPlace;
import com.pelterix.common.types.PlaceAddress;
import com.pelterix.common.types.TicketRecord;
import com.pelterix.hyprapro.R;
import com.pelterix.views.AddressPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class AddPassengerActivity extends BaseTripEditActivity {

    AddressPicker fromPicker, toPicker;

    /**
     * Returns the origin picker's selection and shows the invalid-entry error when nothing is
     * selected, so the caller only has to test for null before building a record.
     */
    private @Nullable
    PlaceAddress getFromLocation() {
        PlaceAddress value = fromPicker.getSelectedAddress();
        if (value == null) {
            MessageDisplay.showErrorResource(this, R.string.invalid_entry);
        }
        return value;
    }

    @Override
    protected void onAddClicked() {
        PlaceAddress fromPlace = getFromLocation();
        if (fromPlace != null) {
            TicketRecord rec = new TicketRecord();
            rec.outbound = fromPlace;
            // The destination is not checked here; a null selection is stored and also passed to
            // computeTimeList as it is.
            rec.inbound = toPicker.getSelectedAddress();

            String passName = ((EditText)findViewById(R.id.txt_name)).getText().toString();
            String passCode = ((EditText)findViewById(R.id.txt_code)).getText().toString();

            // The nested address object is created only if it is still null, and only when the
            // name or the code is non-empty. The name is written to street and the code to city.
            if (!TextUtils.isEmpty(passName)) {
                if (rec.address == null) {
                    rec.address = new TicketRecord.TicketAddress();
                }
                rec.address.street = passName;
            }
            if (!TextUtils.isEmpty(passCode)) {
                if (rec.address == null) {
                    rec.address = new TicketRecord.TicketAddress();
                }
                rec.address.city = passCode;
            }

            // The first and second dates of the computed list become the record's start and end,
            // both formatted with formatCompactSecond.
            List<Date> bounds = computeTimeList(ReservationDao.getLastVoyage(routeUid, this), fromPlace, rec.inbound);
            rec.from = DateUtils.formatCompactSecond(bounds.get(0));
            rec.to = DateUtils.formatCompactSecond(bounds.get(1));

            rec.note = null;
            rec.number = 99;
            rec.code = UUID.randomUUID().toString();

            rec.title = routeUid;

            saveAndSubmit(rec);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_passenger;
    }

    @Override
    protected void initViews() {
        fromPicker = (AddressPicker)findViewById(R.id.pickerFrom);
        toPicker = (AddressPicker)findViewById(R.id.pickerTo);

        ArrayList<NamedPlace> pastilles = PastilleDb.getPastilles(clientSid, this);

        // With no stored places, both pickers are switched to mode 0 instead of being given
        // secondary options.
        if (pastilles == null || pastilles.size() == 0) {
            fromPicker.setMode(0);
            toPicker.setMode(0);
        } else {
            fromPicker.setSecondaryOptions(pastilles);
            toPicker.setSecondaryOptions(pastilles);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are assigned after super.onCreate returns, and clicks only arrive after
        // onCreate, so onAddClicked always runs with these values in place.
        this.spareMinutes = 15;

        this.bufferMinutes = 10;
    }
}
