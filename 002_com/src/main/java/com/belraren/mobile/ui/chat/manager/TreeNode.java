/*
 * Keeps an ordered, thread-safe list of child nodes, with an id, a name and a badge count, and
 * tells registered TreeNodeListeners about changes. Every notification is posted to the handler
 * given at construction, so listeners run later on that handler's thread rather than inside the
 * call that made the change. addChild, removeChild, moveToFront, refreshFirst and setBadgeCount
 * notify, while addChildren, replaceChildren and clearChildren change the list silently. The first
 * position has its own onFirstChanged event, sent only by removeChild, moveToFront and
 * refreshFirst.
 */
package com.belraren.mobile.ui.chat.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TreeNode {

    Handler handler;
    String id;
    String name;
    int badgeCount = 0;

    /**
     * Copy-on-write, so children can be read and iterated from any thread without a lock, at the
     * cost of copying the array on each write.
     */
    List<TreeNode> children = new CopyOnWriteArrayList<>();
    /**
     * A plain list, so every access goes through synchronized (listeners), including the loops
     * inside the posted notifications.
     */
    List<TreeNodeListener> listeners = new ArrayList<>();

    public TreeNode(Handler handler) {
        this.handler = handler;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void notifyChildAdded(final TreeNode child) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TreeNodeListener item : listeners) {
                        item.onChildAdded(child);
                    }
                }
            }
        });
    }

    public void loadChildren(int page, Callback<ChatPage> callback) {

    }

    public void notifyChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TreeNodeListener item : listeners) {
                        item.onChanged(TreeNode.this);
                    }
                }
            }
        });
    }

    public int getChildCount() {
        return children.size();
    }

    public <T extends TreeNode> boolean removeChild(final T child) {
        // The index is read before removal to learn whether the first child is going away. For [A,
        // B, C], removing A gives 0, and B is then announced as the new first. Removing C gives 2,
        // and only onChildRemoved is sent.
        int currentPosition = children.indexOf(child);
        boolean removed = children.remove(child);
        if (removed) {
            notifyChildRemoved(child);
            if (currentPosition == 0) {
                // The copy gives one consistent view for both the size check and get(0). If the
                // list is now empty, null is announced as the new first.
                List<TreeNode> snapshot = new ArrayList<>(children);
                if (snapshot.size() > 0) {
                    final TreeNode newFirst = snapshot.get(0);
                    notifyFirstChanged(newFirst);
                } else {
                    notifyFirstChanged(null);
                }
            }
        }
        return removed;
    }

    /**
     * Works whether or not node was already a child and always announces it as first, but never
     * sends onChildAdded.
     */
    public void moveToFront(TreeNode node) {
        children.remove(node);
        children.add(0, node);
        notifyFirstChanged(node);
    }

    public <T extends TreeNode> boolean addChild(final T child) {
        // The copy-on-write list accepts every add, duplicates included, so onChildAdded is always
        // posted.
        boolean addedSuccess = children.add(child);
        if (addedSuccess) {
            notifyChildAdded(child);
        }
        return addedSuccess;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public long getCacheTime() {
        return 0;
    }

    public void notifyChildRemoved(final TreeNode child) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TreeNodeListener item : listeners) {
                        item.onChildRemoved(child);
                    }
                }
            }
        });
    }

    /**
     * Notifies only when node is currently at index 0, and does nothing otherwise.
     */
    public void refreshFirst(TreeNode node) {
        if (children.indexOf(node) == 0) {
            notifyFirstChanged(node);
        }
    }

    public <T extends TreeNode> boolean hasChild(final T child) {
        return children.contains(child);
    }

    /**
     * No listener is told about bulk additions.
     */
    public <T extends TreeNode> void addChildren(List<T> childList) {
        children.addAll(childList);
    }

    public ChatMessage getMessage() {
        return null;
    }

    public <T extends TreeNode> void replaceChildren(List<T> childList) {
        children.clear();
        children.addAll(childList);
    }

    public TreeNode getChild(int index) {
        return children.get(index);
    }

    public void notifyFirstChanged(final TreeNode node) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    for (TreeNodeListener item : listeners) {
                        item.onFirstChanged(node);
                    }
                }
            }
        });
    }

    public void clearChildren() {
        children.clear();
    }

    /**
     * Posts onChanged only when the new count actually differs from the current one.
     */
    public void setBadgeCount(int newBadge) {
        if (badgeCount != newBadge) {
            badgeCount = newBadge;
            notifyChanged();
        }
    }

    public void addListener(TreeNodeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(TreeNodeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
