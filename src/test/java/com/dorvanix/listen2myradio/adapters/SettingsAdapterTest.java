/*
 * Every position of a SettingsAdapter is inflated and coded as one letter by the view ids it
 * holds. Row strings with no favourite stations and with two are then compared. text() reads one
 * TextView of a single row to check labels at chosen positions.
 */
package com.dorvanix.listen2myradio.adapters;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvanix.listen2myradio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Settings rows: which layout at which position, with and without favourite stations. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdapterTest {
    /**
     * Shared parent passed to getView for each inflated row.
     */
    private final FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

    /** One letter a row: H headline/spacer, C cache, S switch, L language, V version. */
    private String rows(SettingsAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            // Ids are tested in this order and the first one found decides the letter; a row with
            // none of them counts as H.
            rows.append(row.findViewById(R.id.settingSwitch) != null ? 'S' : row.findViewById(R.id.clearCacheTextView) != null ? 'C'
                    : row.findViewById(R.id.appVersionTextView) != null ? 'V' : row.findViewById(R.id.languageImageView) != null ? 'L' : 'H');
        }
        return rows.toString();
    }

    private String text(SettingsAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void rowLayoutWithAndWithoutStations() {
        SettingsAdapter none = new SettingsAdapter(0, new ArrayList<ContentValues>(), true, 2, null);
        // Headline, cache and a headline at 2, then 13 language rows from position 3, then
        // headline, version and headline.
        assertEquals("HCH" + "LLLLLLLLLLLLL" + "HVH", rows(none));
        assertEquals("Language", text(none, 2, R.id.languageTextView));
        assertEquals("English", text(none, 3, R.id.languageTextView));

        ArrayList<ContentValues> stations = new ArrayList<>();
        for (String id : new String[]{"101", "103"}) {
            ContentValues station = new ContentValues();
            station.put("radio_id", id);
            station.put("radio_subdomain", "station" + id);
            station.put("favorite_station_push", true);
            stations.add(station);
        }
        SettingsAdapter two = new SettingsAdapter(0, stations, true, 2, null);
        // Two stations add five rows: the Notifications headline at 2, a switch, a headline, and
        // one switch per station at 5 and 6. The language headline moves to 7 and its rows to
        // 8..20, so the last one, Turkish, sits at 20.
        assertEquals("HCHSHSSH" + "LLLLLLLLLLLLL" + "HVH", rows(two));
        assertEquals("Notifications", text(two, 2, R.id.languageTextView));
        assertEquals("station103", text(two, 6, R.id.switchTextView));
        assertEquals("Language", text(two, 7, R.id.languageTextView));
        assertEquals("Turkish", text(two, 20, R.id.languageTextView));
    }
}
