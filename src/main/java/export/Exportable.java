package export;

import android.content.Context;

import java.util.Hashtable;

/**
 * A value provider for print templates: the template builder hands it the template's properties
 * first, then asks it for the value of each key the template names.
 */
public interface Exportable {
    void onSetProperties(Hashtable<String, String> properties);

    Object onExportableValue(String key, Context context);
}
