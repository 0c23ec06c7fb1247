package com.mivivik.earmax;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each premium feature of feature_list as a line.
 */
public class FeatureAdapter extends ArrayAdapter<String> {

    public FeatureAdapter(Context context, ArrayList<String> features) {
        super(context, android.R.layout.simple_list_item_1, features);
    }
}
