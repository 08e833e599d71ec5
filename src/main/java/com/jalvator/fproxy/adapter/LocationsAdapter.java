/*
 * Feeds Location entries to a Spinner, drawing both the selected view and each dropdown row from
 * the spinner_item layout. Count and items come straight from the list given to the constructor,
 * which is held by reference, so the adapter reads whatever that list currently contains.
 */
package com.jalvator.fproxy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalvator.fproxy.R;
import com.jalvator.fproxy.model.Location;

import java.util.List;

public class LocationsAdapter extends ArrayAdapter<Location> {
    private final Context context;
    private final List<Location> items;

    public LocationsAdapter(@NonNull Context context, @NonNull List<Location> items) {
        // No list goes to the superclass, so its own storage stays empty and every count and
        // lookup below must use items instead.
        super(context, 0);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Location getItem(int position) {
        return items.get(position);
    }

    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        }
        ((TextView) (v.findViewById(R.id.spinner_item_text))).setText(position + ". " + items.get(position).getName());
        return v;
    }
}
