/*
 * Backs the share list with one row per app entry, where the items are ResolveInfo objects passed
 * in as a plain Object array. Each row casts its item back to ResolveInfo, so an element of any
 * other type fails there. The icon and the label are both loaded through the package manager.
 */
package com.zalbevio.timesprintpak.timesepaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the share list: one row per app that takes a plain-text ACTION_SEND, showing its
 * icon and label. getItem returns the ResolveInfo of the row.
 */
public class ShareAdapter extends ArrayAdapter<Object> {
    private final Context context;
    private final PackageManager manager;

    public ShareAdapter(Context context, Object[] items) {
        super(context, R.layout.listview_icon_layout, items);
        this.context = context;
        // The package manager is fetched once here, so each row can load its icon and label
        // without looking it up again.
        this.manager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView. Passing false leaves
        // the ListView in charge of attaching the row.
        View rowView = inflater.inflate(R.layout.listview_icon_layout, parent, false);
        ResolveInfo info = (ResolveInfo) getItem(position);

        ImageView imgView = rowView.findViewById(R.id.item_icon);
        TextView titleView = rowView.findViewById(R.id.item_title);
        // The icon and the label are loaded on each call, so a row always shows its own target,
        // whatever it was bound to before.
        imgView.setImageDrawable(info.loadIcon(manager));
        titleView.setText(info.loadLabel(manager));

        return rowView;
    }
}
