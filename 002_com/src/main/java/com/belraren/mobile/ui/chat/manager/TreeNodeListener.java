package com.belraren.mobile.ui.chat.manager;

/**
 * All callbacks arrive later on the node's handler, not on the thread that changed the tree.
 */
public interface TreeNodeListener {
    void onChildAdded(TreeNode child);

    void onFirstChanged(TreeNode child);

    void onChanged(TreeNode node);

    void onChildRemoved(TreeNode child);
}
