/*
 * Builds each row of a list from a ListViewModelIcon, showing its icon, title and id text in the
 * listview_icon_layout row. The same list goes to ArrayAdapter, which uses it for the row count,
 * and is also kept here to read the item at each position.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewAdaptorIcon extends ArrayAdapter<ListViewModelIcon> {

    private final Context context;
    private final ArrayList<ListViewModelIcon> modelsArrayList;

    public ListViewAdaptorIcon(Context context, ArrayList<ListViewModelIcon> modelsArrayList) {

        // Passing the list to the superclass makes getCount follow its size; changes to the list
        // appear after notifyDataSetChanged.
        super(context, R.layout.listview_icon_layout, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    /**
     * A new row is inflated on every call and convertView is not used, so each row's views are
     * looked up afresh. Passing false for attachToRoot leaves adding the row to the ListView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.listview_icon_layout, parent, false);

        // 3. Get icon, title & id views from the rowView
        ImageView imgView = rowView.findViewById(R.id.item_icon);
        TextView titleView = rowView.findViewById(R.id.item_title);
        TextView idView = rowView.findViewById(R.id.item_id);

        // 4. Set the icon and texts
        imgView.setImageResource(modelsArrayList.get(position).getIcon());
        // getIcon is used as a drawable resource id, so it must name an existing drawable.
        titleView.setText(modelsArrayList.get(position).getTitle());
        idView.setText(modelsArrayList.get(position).getRid());

        // 5. return rowView
        return rowView;
    }
}
