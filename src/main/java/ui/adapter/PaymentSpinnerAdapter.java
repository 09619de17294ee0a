package ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelterix.common.types.FlaggedResult;

import java.util.List;

/**
 * Spinner of payment types, each shown by its text; the flag of each says whether it takes an
 * amount.
 */
public class PaymentSpinnerAdapter extends ArrayAdapter<FlaggedResult> {

    public PaymentSpinnerAdapter(Context context, List<FlaggedResult> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** The position of the payment type with this code, or -1. */
    public int indexOfId(int code) {
        for (int i = 0; i < getCount(); i++)
            if (getItem(i).code == code)
                return i;
        return -1;
    }
}
