/*
 * Stand-in for Polidea's TreeViewList: a ListView for an AbstractTreeViewAdapter that hands a row
 * click to the adapter.
 */
package pl.polidea.treeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {
    private AbstractTreeViewAdapter<?> treeAdapter;
    private Drawable expandedDrawable;
    private Drawable collapsedDrawable;
    private int indicatorGravity = Gravity.LEFT;
    private boolean collapsible = true;

    /**
     * Unlike the library's TreeViewList, which also reads its own layout attributes such as the
     * indicator drawables and collapsible, this stub hands attrs only to ListView and takes those
     * settings from the setters below.
     */
    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (treeAdapter != null) {
                    treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        treeAdapter = (AbstractTreeViewAdapter<?>)adapter;
        update();
        super.setAdapter(adapter);
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
        update();
    }

    public void setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        update();
    }

    public void setExpandedDrawable(Drawable drawable) {
        this.expandedDrawable = drawable;
        update();
    }

    public void setCollapsedDrawable(Drawable drawable) {
        this.collapsedDrawable = drawable;
        update();
    }

    private void update() {
        if (treeAdapter != null) {
            treeAdapter.setIndicator(expandedDrawable, collapsedDrawable, indicatorGravity, collapsible);
        }
    }
}
