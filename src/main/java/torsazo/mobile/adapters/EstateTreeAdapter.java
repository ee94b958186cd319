/*
 * Renders estate items, both locations and stores, as tree rows. Each row is a text label plus a
 * hidden radio button, and both carry the node's EstateItem as their tag. The tree state manager
 * passed to the constructor supplies the nodes. updateView re-applies text size, colour, text, tag
 * and click listener on every bind, so a reused row shows only its current node. Tapping a label
 * hands the tagged item to the hosting EstateActivity. Row ids are offset by item type so that a
 * location and a store with the same ID get different ids.
 */
package torsazo.mobile.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

import torsazo.mobile.application.EstateActivity;
import torsazo.mobile.application.R;
import torsazo.mobile.common.EstateItemTypes;
import torsazo.mobile.data.EstateItem;

public class EstateTreeAdapter extends AbstractTreeViewAdapter<EstateItem> {
    /**
     * Offsets added to item IDs in getItemId: a location with ID 7 gets id 5007 and a store with
     * ID 7 gets 6007. Ids stay distinct across the two types only while item IDs stay below 1000.
     */
    private static final int LOCATION_INDEX = 5000;
    private static final int STORE_INDEX = 6000;

    /**
     * One listener shared by every label; it reads the EstateItem that updateView set as the
     * label's tag.
     */
    private final View.OnClickListener onClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView txtEstateItem = (TextView)view;
            EstateItem tag = (EstateItem)txtEstateItem.getTag();
            unselectAllOtherEstateItems(tag);
        }
    };

    public EstateTreeAdapter(Activity activity, TreeStateManager<EstateItem> treeStateManager,
                             int numberOfLevels) {
        super(activity, treeStateManager, numberOfLevels);
    }

    /**
     * The cast requires the adapter's activity to be an EstateActivity; any other activity makes
     * the first tap throw ClassCastException.
     */
    private void unselectAllOtherEstateItems(EstateItem itemToSelect) {
        ((EstateActivity)getActivity()).unselectAllOtherEstateItems(itemToSelect);
    }

    @Override
    public View getNewChildView(TreeNodeInfo<EstateItem> treeNodeInfo) {
        LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
        LinearLayout viewLayout = (LinearLayout)layoutInflater.inflate(R.layout.estate_item, null);
        return updateView(viewLayout, treeNodeInfo);
    }

    @Override
    public LinearLayout updateView(View view, TreeNodeInfo<EstateItem> treeNodeInfo) {
        LinearLayout layout = (LinearLayout)view;
        TextView txtEstateItem = ((TextView)layout.findViewById(R.id.txtEstateItem));

        // Store rows get their own text size; other rows get the layout's, so a recycled row
        // never keeps a store's size.
        if (treeNodeInfo.getId().getEstateItemType() == EstateItemTypes.Store) {
            txtEstateItem.setTextSize(16.0f);
        }
        else {
            txtEstateItem.setTextSize(18.0f);
        }

        // The colour is set in both branches so a reused row never keeps the highlight of a
        // previously selected item.
        if (treeNodeInfo.getId().getIsSelected()) {
            txtEstateItem.setTextColor(0xFF027DA6);
        }
        else {
            txtEstateItem.setTextColor(Color.WHITE);
        }

        txtEstateItem.setText(treeNodeInfo.getId().getDisplayName());
        // The tag is what onClicked reads back to know which item was tapped.
        txtEstateItem.setTag(treeNodeInfo.getId());
        txtEstateItem.setOnClickListener(onClicked);
        RadioButton rdoEstateItemSelection = (RadioButton)layout.findViewById(R.id.rdoEstateItemSelection);
        rdoEstateItemSelection.setTag(treeNodeInfo.getId());
        // The radio button's checked state still mirrors the selection, although the button is
        // never shown.
        rdoEstateItemSelection.setChecked(treeNodeInfo.getId().getIsSelected());
        // Hidden, but still takes up space in the layout
        rdoEstateItemSelection.setVisibility(View.INVISIBLE);
        return layout;
    }

    @Override
    public void handleItemClick(View view, Object id) {
        super.handleItemClick(view,id);
    }

    @Override
    public long getItemId(int position) {
        EstateItem estateItem = getTreeId(position);
        // Every type other than Location, not just Store, gets the STORE_INDEX offset.
        return (estateItem.getEstateItemType() == EstateItemTypes.Location) ? estateItem.getID() + LOCATION_INDEX : estateItem.getID() + STORE_INDEX;
    }
}
