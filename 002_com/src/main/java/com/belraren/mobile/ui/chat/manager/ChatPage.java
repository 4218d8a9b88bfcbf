/*
 * A plain holder for one page of TreeNode results, the cursor to continue from, and whether more
 * pages remain.
 */
package com.belraren.mobile.ui.chat.manager;

import java.util.List;

public class ChatPage {

    public String cursor;
    public List<TreeNode> nodes;
    public boolean hasMore;


    public ChatPage(String cursor, List<TreeNode> nodes,boolean hasMore) {
        this.cursor = cursor;
        this.nodes = nodes;
        this.hasMore = hasMore;
    }

}
