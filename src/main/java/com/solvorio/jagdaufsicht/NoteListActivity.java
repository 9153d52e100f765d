/*
 * Shows one position from the launching intent, a list of saved notes and an input field. Saving
 * puts a new note, stamped with the current time and that position, at the top and writes the
 * whole list back. Notes are stored as one JSON array string under the key "notes" in the
 * preferences file of the same name. The ArrayAdapter reads mNotes directly, so every change to
 * that list must be followed by notifyDataSetChanged.
 */
package com.solvorio.jagdaufsicht;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Notizen zu Positionen. Die Extras "latitude" und "longitude" (Strings, null ohne Fix)
 * geben die Position der neuen Notiz; die Notizen bleiben in den SharedPreferences erhalten.
 */
public class NoteListActivity extends AppCompatActivity {
    private static final String PREFS_NOTES = "notes";
    /**
     * Backing list for the adapter, with the newest note at index 0.
     */
    private final List<String> mNotes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list);

        Bundle extras = getIntent().getExtras();
        String latitude = extras != null ? extras.getString("latitude") : null;
        String longitude = extras != null ? extras.getString("longitude") : null;
        // The position text is fixed when the screen opens. If either extra is missing, new notes
        // get the "unknown" string instead.
        final String position = (latitude != null && longitude != null)
                ? "N " + latitude + " / E " + longitude : getString(R.string.unknown);
        ((TextView) findViewById(R.id.notePosition)).setText(position);

        // gespeicherte Notizen laden, neueste zuerst
        final SharedPreferences prefs = getSharedPreferences(PREFS_NOTES, MODE_PRIVATE);
        try {
            // The "[]" default gives an empty list on first use. On a JSONException, the notes
            // read so far are kept and the screen opens anyway.
            JSONArray saved = new JSONArray(prefs.getString(PREFS_NOTES, "[]"));
            for (int i = 0; i < saved.length(); i++)
                mNotes.add(saved.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNotes);
        ((ListView) findViewById(R.id.noteList)).setAdapter(adapter);

        final EditText noteText = (EditText) findViewById(R.id.noteText);
        findViewById(R.id.noteSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = noteText.getText().toString().trim();
                // Input that is empty or only whitespace is ignored and nothing is stored.
                if (text.isEmpty())
                    return;
                // The pattern gives day.month.year and a 24-hour time, followed by two spaces, the
                // position, and the text on its own line.
                String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date());
                mNotes.add(0, date + "  " + position + "\n" + text);
                // The whole list is rewritten on each save. commit finishes writing before the
                // list view refreshes.
                prefs.edit().putString(PREFS_NOTES, new JSONArray(mNotes).toString()).commit();
                adapter.notifyDataSetChanged();
                noteText.setText("");
            }
        });
    }
}
