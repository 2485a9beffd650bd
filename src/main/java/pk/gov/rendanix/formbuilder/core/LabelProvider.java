package pk.gov.rendanix.formbuilder.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The labels of one label set in one locale. Keys are question and input codes; an option of a
 * question is keyed as its code, '_' and the option code (e.g. "s1aq2_1"), and a question's hint as
 * its code and "_hint". The labels of a set ship as the asset labels/&lt;labelGroup&gt;.json (one
 * key to label map); labels written in the code are added with {@link #newLabel(String)}. A key
 * without a label shows as itself. A label may hold placeholders such as "{name}".
 */
public class LabelProvider {
    private final Locale mLocale;
    private final Map<String, String> mLabels = new HashMap<>();
    private final Map<String, String> mPlaceholders = new HashMap<>();

    public LabelProvider(Context context, String labelGroup, Locale locale) {
        this.mLocale = locale;
        try (Reader reader = new InputStreamReader(context.getAssets().open("labels/" + labelGroup + ".json"), StandardCharsets.UTF_8)) {
            this.mLabels.putAll(new Gson().<Map<String, String>>fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
        } catch (IOException noLabelSet) {
            // a set without a data file shows its keys
        }
    }

    public Locale getLocale() {
        return this.mLocale;
    }

    public void addPlaceholder(String key, String value) {
        this.mPlaceholders.put(key, value);
    }

    public boolean hasLabel(String key) {
        return this.mLabels.containsKey(key);
    }

    public String getLabel(String key) {
        String label = this.mLabels.containsKey(key) ? this.mLabels.get(key) : key;
        for (Map.Entry<String, String> placeholder : this.mPlaceholders.entrySet())
            label = label.replace("{" + placeholder.getKey() + "}", String.valueOf(placeholder.getValue()));
        return label;
    }

    void putLabel(String key, String label) {
        this.mLabels.put(key, label);
    }

    /**
     * Adds a label written in the code; the label is its own key.
     */
    public String newLabel(String label) {
        this.mLabels.put(label, label);
        return label;
    }
}
