/*
 * Stand-in for the Avocarrot ad SDK's in-stream adapter, which no package registry serves.
 * It places no ads: it wraps the adapter it is given and shows that adapter's rows unchanged.
 */
package com.avocarrot.androidsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AvocarrotInstream extends BaseAdapter {
    private final ListAdapter adapter;

    public AvocarrotInstream(ListAdapter adapter, Activity activity, String apiKey, String placementKey) {
        this.adapter = adapter;
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setFrequency(int first, int every) {
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}
