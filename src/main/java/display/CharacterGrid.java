package display;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Shows rows of characters in a dialog, in a grid of the given number of columns: each
 * {@link CharacterRow} fills one grid row (its dash-separated cells side by side), each
 * {@link LinkRow} takes a whole row and opens its link when tapped.
 */
public class CharacterGrid {
    private final int theme;

    /** @param theme the dialog theme, 0 for the activity's. */
    public CharacterGrid(int theme) {
        this.theme = theme;
    }

    public AlertDialog show(List<?> rows, int columns, Activity activity) {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        grid.setPadding(pad, pad, pad, pad);
        for (Object row : rows) {
            if (row instanceof CharacterRow) {
                String[] cells = ((CharacterRow) row).cells();
                for (int c = 0; c < columns; c++) {
                    TextView cell = new TextView(activity);
                    cell.setPadding(pad, pad / 2, pad, pad / 2);
                    cell.setText(c < cells.length ? cells[c] : "");
                    grid.addView(cell);
                }
            } else if (row instanceof LinkRow) {
                String url = ((LinkRow) row).url;
                TextView link = new TextView(activity);
                link.setPadding(pad, pad, pad, pad);
                link.setText(url);
                link.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(0, columns));
                grid.addView(link, params);
            }
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid);
        return new AlertDialog.Builder(activity, theme).setView(scroll).setPositiveButton(android.R.string.ok, null).show();
    }
}
