/*
 * Builds a single-stop TicketRecord from one address picker and an optional note, then hands it to
 * saveAndSubmit from the base trip-edit activity. The picker setup and the minute values match the
 * passenger screen, but there is no destination and no address block. The time range comes from
 * computeTimeRange, using the route's last voyage, the chosen place and spareMinutes.
 */
package com.pelterix.hyprapro.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.base.BaseTripEditActivity;
import app.core.DateUtils;
import app.core.MessageDisplay;
import app.database.PastilleDb;
import app.database.ReservationDao;

import com.google.android.material.textfield.TextInputEditText;
import com.pelterix.common.types.NamedPlace;
import com.pelterix.common.types.PlaceAddress;
import com.pelterix.common.types.TicketRecord;
import com.pelterix.hyprapro.R;
import com.pelterix.views.AddressPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class AddStopActivity extends BaseTripEditActivity {

    AddressPicker addressPicker;

    /**
     * Returns the picker's selection and shows the invalid-entry error when it is null;
     * onAddClicked then builds nothing.
     */
    private @Nullable
    PlaceAddress getAddressLocation() {
        PlaceAddress value = addressPicker.getSelectedAddress();
        if (value == null) {
            MessageDisplay.showErrorResource(this, R.string.invalid_entry);
        }
        return value;
    }

    @Override
    protected void onAddClicked() {
        PlaceAddress fromPlace = getAddressLocation();
        if (fromPlace != null) {
            TicketRecord rec = new TicketRecord();
            rec.outbound = fromPlace;
            rec.inbound = null;
            rec.address = null;

            // spareMinutes, set to 15 in onCreate, is passed explicitly; the first array entry
            // becomes the start and the second the end.
            Date[] bounds = computeTimeRange(ReservationDao.getLastVoyage(routeUid, this), fromPlace, spareMinutes);
            rec.from = DateUtils.formatCompactSecond(bounds[0]);
            rec.to = DateUtils.formatCompactSecond(bounds[1]);

            String userNote = ((TextInputEditText)findViewById(R.id.txt_note)).getText().toString();
            // The note is trimmed before storing, so "  gate 3 " is saved as "gate 3", while input
            // made only of spaces is saved as null.
            rec.note = (userNote.trim().length() > 0 ? userNote.trim() : null);
            rec.number = 100;

            rec.code = UUID.randomUUID().toString();

            rec.title = routeUid;

            saveAndSubmit(rec);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_stop;
    }

    @Override
    protected void initViews() {
        addressPicker = (AddressPicker)findViewById(R.id.picker1);

        ArrayList<NamedPlace> pastilles = PastilleDb.getPastilles(clientSid, this);
        // With no stored places the picker is switched to mode 0 instead of receiving secondary
        // options.
        if (pastilles == null || pastilles.size() == 0) {
            addressPicker.setMode(0);
        } else {
            addressPicker.setSecondaryOptions(pastilles);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.spareMinutes = 15;

        this.bufferMinutes = 10;
    }

}
