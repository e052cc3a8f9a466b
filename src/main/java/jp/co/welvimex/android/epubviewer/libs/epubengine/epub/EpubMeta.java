package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.util.HashMap;
import java.util.Map;

/**
 * The package document's metadata: dc: elements by local name and meta entries by name or
 * property.
 */
public class EpubMeta {
    private final Map<String, String> mValues = new HashMap<String, String>();

    void put(String key, String value) {
        if (key != null && value != null && !mValues.containsKey(key)) {
            mValues.put(key, value.trim());
        }
    }

    /**
     * The OMF format version ("omf.1.0" for OMF books), or null.
     */
    public String getOmfVersion() {
        String v = mValues.get("omf:version");
        return v != null ? v : mValues.get("omf-version");
    }
}
