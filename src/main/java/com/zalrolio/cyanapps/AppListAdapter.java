/*
 * Binds a list of AppInfo entries to list rows. For each position, getView inflates app_layout and
 * fills its icon, name and size views from the matching AppInfo, using getSizeText for the size.
 */
package com.zalrolio.cyanapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class AppListAdapter extends ArrayAdapter<AppInfo> {

    /**
     * The same list is handed to the ArrayAdapter superclass, so getView reads the entries the
     * adapter counts.
     */
    private List<AppInfo> apps;
    private Context context;

    public AppListAdapter(Context context, int layoutResourceId, ArrayList<AppInfo> apps) {
        super(context, layoutResourceId, apps);
        this.context = context;
        this.apps = apps;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored; passing false for
        // attachToRoot leaves adding the row to the parent list.
        View appView = inflater.inflate(R.layout.app_layout, parent, false);

        ImageView appIcon = (ImageView) appView.findViewById(R.id.appIcon);
        TextView appName = (TextView) appView.findViewById(R.id.appName);
        TextView appSize = (TextView) appView.findViewById(R.id.appSize);

        appIcon.setImageResource(apps.get(position).getIconId());
        appName.setText(apps.get(position).getLabel());
        appSize.setText(apps.get(position).getSizeText());

        return appView;
    }
}
