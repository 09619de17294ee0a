/*
 * Fills a row_notification view for each AccountInfo message. getView reuses the recycled view
 * when there is one, puts the message's country field in the date label, and puts its city field
 * in the content label. When zone is 1 the content goes through LocationHelper.setHtmlText,
 * otherwise it is set as plain text.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelterix.common.types.AccountInfo;
import com.pelterix.hyprapro.R;

import java.util.List;

import app.config.LocationHelper;

/**
 * Rows of the driver's messages: the message date, then its content, as HTML when the message is
 * flagged so.
 */
public class NotificationAdapter extends ArrayAdapter<AccountInfo> {

    public NotificationAdapter(Context context, List<AccountInfo> messages) {
        super(context, R.layout.row_notification, messages);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without attaching; the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_notification, parent, false);
        }
        // The date label shows the country field, and the content label below shows the city
        // field.
        AccountInfo message = getItem(position);
        ((TextView) convertView.findViewById(R.id.lbl_date)).setText(message.country);
        TextView contentLabel = convertView.findViewById(R.id.lbl_content);
        // Zone 1 marks HTML content; any other value is shown as plain text.
        if (message.zone == 1) {
            LocationHelper.setHtmlText(contentLabel, message.city);
        } else {
            contentLabel.setText(message.city);
        }
        return convertView;
    }
}
