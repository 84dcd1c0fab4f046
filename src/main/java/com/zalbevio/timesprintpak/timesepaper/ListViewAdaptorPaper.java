/*
 * Turns ListViewModelPaper items into list rows that show a decoded cover image, the paper name
 * and the paper id as text. The list given to the constructor is passed to ArrayAdapter and also
 * kept for getView, so both read the same items.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewAdaptorPaper extends ArrayAdapter<ListViewModelPaper> {
    private final Context context;
    private final ArrayList<ListViewModelPaper> modelsArrayList;

    public ListViewAdaptorPaper(Context context, ArrayList<ListViewModelPaper> modelsArrayList){
        super(context, R.layout.listview_paper_layout, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call. Passing parent with attachToRoot false gives the row
        // the parent's layout params, and the ListView adds the row itself.
        View rowView = inflater.inflate(R.layout.listview_paper_layout, parent, false);
        ImageView imgCover = rowView.findViewById(R.id.item_paper_cover);
        TextView txtPaperName = rowView.findViewById(R.id.item_paper_name);
        TextView txtPaperID = rowView.findViewById(R.id.item_paper_id);

        // set values
        imgCover.setImageBitmap(BitmapFactory.decodeByteArray(modelsArrayList.get(position).getCover(), 0,modelsArrayList.get(position).getCover().length));
        txtPaperName.setText(modelsArrayList.get(position).getPaperName());
        // The pid is already a String, so setText shows it as text; the tab activities later read
        // this TextView back to find which paper was tapped.
        txtPaperID.setText(modelsArrayList.get(position).getPid());

        return rowView;
    }
}
