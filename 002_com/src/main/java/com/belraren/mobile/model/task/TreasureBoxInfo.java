package com.belraren.mobile.model.task;

import java.util.List;

public class TreasureBoxInfo {
    /**
     * These are doubles, while each node's coin is an int.
     */
    public double already_got;
    public double max_gold;
    public long taskId;
    public List<Node> nodes;

    public static class Node {
        public int coin;
        public int status;
    }
}
