/*
 * Loads the saved payload into a text field when the view is created, and writes the field's text
 * back when save is clicked.
 */
package io.github.norvedor.openvpnssl.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.github.norvedor.openvpnssl.cqkssl.R;
import io.tables.LookupTable;

/** Edits the custom payload, saved in AuthFragment's preferences file under its key for it. */
public class PayloadFragment extends Fragment implements View.OnClickListener {
    private EditText payloadField;

    /**
     * Fetched on every call; getContext is non-null only while the fragment is attached, as it is
     * for both callers.
     */
    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(LookupTable.decodeString(72), Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment_payload, container, false);
        payloadField = view.findViewById(R.id.custom_payload);
        // Empty when nothing has been saved yet.
        payloadField.setText(prefs().getString(LookupTable.decodeString(75), ""));
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // apply writes to disk later, but the in-memory value changes at once, so a page rebuilt
        // right after this reads the new text.
        prefs().edit().putString(LookupTable.decodeString(75), payloadField.getText().toString()).apply();
    }
}
