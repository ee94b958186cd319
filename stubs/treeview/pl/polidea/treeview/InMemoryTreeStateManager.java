/*
 * Stand-in for Polidea's InMemoryTreeStateManager: the tree kept in memory. New nodes are shown
 * expanded.
 */
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.database.DataSetObserver;

public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {
    private class Node {
        final T id;
        final Node parent;
        final int level;
        final List<Node> children = new ArrayList<Node>();
        boolean expanded = true;

        Node(T id, Node parent, int level) {
            this.id = id;
            this.parent = parent;
            this.level = level;
        }
    }

    private final Node root = new Node(null, null, -1);
    private final HashMap<T, Node> nodes = new HashMap<T, Node>();
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    private Node getNode(T id) {
        if (id == null) {
            return root;
        }
        Node node = nodes.get(id);
        if (node == null) {
            // An id not in the tree throws IllegalArgumentException in this stub, where the
            // library throws its own NodeNotInTreeException.
            throw new IllegalArgumentException("node not in the tree: " + id);
        }
        return node;
    }

    @Override
    public void addChild(T parent, T child) {
        Node parentNode = getNode(parent);
        Node node = new Node(child, parentNode, parentNode.level + 1);
        parentNode.children.add(node);
        // A duplicate id is not checked: the stub adds a second node and maps the id to the newer
        // one, where the library throws NodeAlreadyInTreeException.
        nodes.put(child, node);
        refresh();
    }

    @Override
    public T getParent(T id) {
        return getNode(id).parent.id;
    }

    @Override
    public int getLevel(T id) {
        return getNode(id).level;
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        Node node = getNode(id);
        return new TreeNodeInfo<T>(id, node.level, !node.children.isEmpty(), node.expanded);
    }

    @Override
    public List<T> getVisibleList() {
        List<T> visible = new ArrayList<T>();
        addVisible(root, visible);
        return visible;
    }

    private void addVisible(Node node, List<T> visible) {
        for (Node child : node.children) {
            visible.add(child.id);
            if (child.expanded) {
                addVisible(child, visible);
            }
        }
    }

    @Override
    public void expandDirectChildren(T id) {
        getNode(id).expanded = true;
        refresh();
    }

    @Override
    public void collapseChildren(T id) {
        Node node = getNode(id);
        if (node == root) {
            for (Node child : root.children) {
                collapse(child);
            }
        } else {
            collapse(node);
        }
        refresh();
    }

    private void collapse(Node node) {
        node.expanded = false;
        for (Node child : node.children) {
            collapse(child);
        }
    }

    @Override
    public void refresh() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }
}
