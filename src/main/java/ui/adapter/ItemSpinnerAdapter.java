package ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelterix.common.types.StatusMessage;

import java.util.List;

/**
 * Spinner of coded items, each shown by its text.
 */
public class ItemSpinnerAdapter extends ArrayAdapter<StatusMessage> {

    public ItemSpinnerAdapter(Context context, List<StatusMessage> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /** The position of the item with this code, or -1. */
    public int indexOfId(int code) {
        for (int i = 0; i < getCount(); i++)
            if (getItem(i).code == code)
                return i;
        return -1;
    }
}
