/*
 * Inflates the profession list layout and binds its two texts, a RecyclerView and a next button.
 * The RecyclerView gets no adapter or layout manager here; the caller supplies the adapter and,
 * unless the layout file sets one, a layout manager.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterix.hyprapro.R;

/**
 * Binds fragment_registration_profession_list: the title and subtitle of the professions, their list and the next button.
 */
public final class ProfessionListBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView startText;
    public final TextView endText;
    public final RecyclerView recyclerView;
    public final Button nextButton;

    private ProfessionListBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.startText = rootView.findViewById(R.id.start_text);
        this.endText = rootView.findViewById(R.id.end_text);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        this.nextButton = rootView.findViewById(R.id.next_button);
    }

    public static ProfessionListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cast to LinearLayout fails if the top element of the layout file changes type.
        return new ProfessionListBinding((LinearLayout) inflater.inflate(R.layout.fragment_registration_profession_list, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
