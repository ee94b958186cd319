/*
 * Stand-in for Polidea's TreeBuilder: adds nodes given depth-first, each under the last node added
 * one level up.
 */
package pl.polidea.treeview;

public class TreeBuilder<T> {
    private final TreeStateManager<T> manager;
    private T lastAdded = null;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void sequentiallyAddNextNode(T id, int level) {
        T parent = lastAdded;
        while (parent != null && manager.getLevel(parent) >= level) {
            parent = manager.getParent(parent);
        }
        if (parent == null && level > 0) {
            throw new IllegalArgumentException("no parent at level " + (level - 1) + " for " + id);
        }
        manager.addChild(parent, id);
        lastAdded = id;
    }
}
