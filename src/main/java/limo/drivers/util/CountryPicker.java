/*
 * Builds its list every time the view is created, by reading the raw countries file line by line.
 * The title comes from the bundle set in newInstance, so the picker must be made through
 * newInstance, since a bare constructor leaves getArguments null. The listener lives in a field,
 * not in the arguments, so a recreated fragment has none and taps then do nothing.
 */
package limo.drivers.util;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import limo.drivers.R;

/* Lists the countries of res/raw/countries.txt (ISO code,dial code,name a line); a tap hands one to the listener. */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, container, false);
        getDialog().setTitle(getArguments().getString("dialogTitle"));
        final List<String[]> countries = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the reader and the raw stream even when a line fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.countries), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A limit of 3 keeps any further commas in the name: "XX,+99,Name, Part" gives the
                // name "Name, Part". Every line must hold at least two commas for country[2] to
                // exist.
                String[] country = line.split(",", 3);
                countries.add(country);
                // countries and rows are filled in step, so one list position indexes both. Each
                // row reads "Name (+99)".
                rows.add(country[2] + " (" + country[1] + ")");
            }
        } catch (IOException e) {
            // A read failure becomes unchecked and ends view creation; no partial list is shown.
            throw new IllegalStateException(e);
        }
        ListView list = (ListView) view.findViewById(R.id.country_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                String[] country = countries.get(position);
                if (listener != null) {
                    // The order is name, ISO code, dial code, not the file's order. The picker
                    // does not dismiss itself, so the listener must do that.
                    listener.onSelectCountry(country[2], country[0], country[1]);
                }
            }
        });
        return view;
    }
}
