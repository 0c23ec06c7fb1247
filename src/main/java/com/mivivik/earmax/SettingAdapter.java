/*
 * Lists saved settings with the platform's one-line item layout, showing each setting's name
 * instead of the text the base adapter would put there.
 */
package com.mivivik.earmax;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each saved setting by its name.
 */
public class SettingAdapter extends ArrayAdapter<Settings> {

    public SettingAdapter(Context context, ArrayList<Settings> settings) {
        super(context, android.R.layout.simple_list_item_1, settings);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a single TextView, and the base call reuses
        // convertView when one is passed in.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // The base view already holds the item's toString text; this line overwrites it with the
        // setting's name.
        view.setText(getItem(position).getName());
        return view;
    }
}
