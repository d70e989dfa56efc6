/*
 * Shows a list of taxonomies as rows holding an image and a text, inflating item_menu once per row
 * and reusing recycled rows through a ViewHolder kept in the view's tag.
 */
package com.gallavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.model.Taxonomy;

import java.util.List;

public class TaxoBaseAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Held by reference, so changes to this list show up once the adapter is notified.
     */
    List<Taxonomy> taxonomies;

    public TaxoBaseAdapter(Context mContext, List<Taxonomy> taxonomies) {
        this.mContext = mContext;
        this.taxonomies = taxonomies;
    }

    @Override
    public int getCount() {
        return taxonomies.size();
    }

    @Override
    public Object getItem(int position) {
        return taxonomies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf gives the first equal element, so with [A, B, A2] where A2 equals A, position 2
        // gets id 0.
        return taxonomies.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from item_menu are not
            // applied.
            convertView = mInflater.inflate(R.layout.item_menu, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewMenu);
            holder.textView = (TextView) convertView.findViewById(R.id.textMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Taxonomy taxo = (Taxonomy) getItem(position);
        holder.imageView.setImageBitmap(taxo.getBitmap());
        holder.textView.setText(taxo.getText());
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}
