/*
 * Array-backed list adapter that highlights one chosen row. It keeps a single selected position,
 * where -1 means none. setSelectedPosition stores it and calls notifyDataSetChanged so the list
 * redraws. getView inflates list_item_row when no view is reused. It gives the txtListItem label
 * the highlight colour only at the selected position and a transparent background elsewhere. The
 * label text is the item's toString().
 */
package torsazo.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import torsazo.mobile.application.R;

public class SelectedAdapter<T> extends ArrayAdapter<T> {
    /**
     * -1 matches no list position, so nothing is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public SelectedAdapter(Context context, int textViewResourceId, T[] objects) {
        super(context, textViewResourceId, objects);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_row, null);
        }

        final TextView listItemTextView = (TextView)view.findViewById(R.id.txtListItem);

        if (selectedPosition == position) {
            listItemTextView.setBackgroundColor(0xFF027DA6);
        }
        else {
            // Clearing the background matters for reused views that were highlighted at an earlier
            // position.
            listItemTextView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Items must be non-null, since toString on a null element throws NullPointerException.
        listItemTextView.setText(getItem(position).toString());

        return view;
    }
}
