package com.lannelin.bobmarley;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each StationClass of the song list as a row with its song name.
 */
public class WordAdapter extends ArrayAdapter<StationClass> {

    public WordAdapter(Context context, ArrayList<StationClass> stations) {
        super(context, R.layout.song_row, stations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getmSongName());
        return row;
    }
}
