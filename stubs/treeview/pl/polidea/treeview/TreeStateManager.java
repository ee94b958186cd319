/*
 * Stand-in for Polidea's tree view list, which no registry reached here serves: written for this
 * project from the calls the estate screen makes. The manager holds the tree and which nodes are
 * expanded, and tells its observers when the visible nodes change.
 */
package pl.polidea.treeview;

import java.util.List;

import android.database.DataSetObserver;

public interface TreeStateManager<T> {
    /** Appends a child to a parent; a null parent adds a top-level node. */
    void addChild(T parent, T child);

    T getParent(T id);

    int getLevel(T id);

    TreeNodeInfo<T> getNodeInfo(T id);

    /** The nodes shown, depth-first, each under an expanded parent. */
    List<T> getVisibleList();

    void expandDirectChildren(T id);

    /** Collapses the node and all below it; null collapses the whole tree. */
    void collapseChildren(T id);

    /** Tells the observers to redraw. */
    void refresh();

    void registerDataSetObserver(DataSetObserver observer);
}
