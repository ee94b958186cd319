/*
 * Stand-in for Polidea's AbstractTreeViewAdapter: a list adapter over the visible nodes. Each row
 * is the subclass's view, indented by level, with the expanded or collapsed indicator beside it
 * for a node that has children.
 */
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final int numberOfLevels;
    private final int indentWidth;
    private Drawable expandedDrawable;
    private Drawable collapsedDrawable;
    private int indicatorGravity = Gravity.LEFT;
    private boolean collapsible = true;

    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager, int numberOfLevels) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.numberOfLevels = numberOfLevels;
        this.indentWidth = (int)(20 * activity.getResources().getDisplayMetrics().density);
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    void setIndicator(Drawable expanded, Drawable collapsed, int gravity, boolean collapsible) {
        this.expandedDrawable = expanded;
        this.collapsedDrawable = collapsed;
        this.indicatorGravity = gravity;
        this.collapsible = collapsible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleList().size();
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    public T getTreeId(int position) {
        return treeStateManager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(getTreeId(position));
        LinearLayout row;
        View child;
        if (convertView instanceof LinearLayout && convertView.getTag() == this) {
            row = (LinearLayout)convertView;
            child = updateView(row.getChildAt(0), info);
        } else {
            row = new LinearLayout(activity);
            row.setTag(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            child = getNewChildView(info);
            row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new ImageView(activity));
        }
        row.setPadding(indentWidth * Math.min(info.getLevel(), Math.max(numberOfLevels - 1, 0)), 0, 0, 0);
        ImageView indicator = (ImageView)row.getChildAt(1);
        indicator.setImageDrawable(info.isWithChildren() ? (info.isExpanded() ? expandedDrawable : collapsedDrawable) : null);
        ((LinearLayout.LayoutParams)indicator.getLayoutParams()).gravity = indicatorGravity;
        return row;
    }

    /** Expands or collapses a node that has children. */
    public void handleItemClick(View view, Object id) {
        @SuppressWarnings("unchecked")
        T treeId = (T)id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        if (info.isWithChildren()) {
            if (!info.isExpanded()) {
                treeStateManager.expandDirectChildren(treeId);
            } else if (collapsible) {
                treeStateManager.collapseChildren(treeId);
            }
        }
    }
}
