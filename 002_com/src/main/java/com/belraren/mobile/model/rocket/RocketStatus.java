/*
 * Snapshot of a user's rockets: total, used and remaining counts, the rewarded works, and whether
 * the author or current work already got one today.
 */
package com.belraren.mobile.model.rocket;

import java.util.List;

public class RocketStatus {
    public int total;           // 用户拥有的总火箭数量
    public int used;            // 用户已经发出的火箭数量
    public int remain;          // 用户拥有的剩余火箭数量
    public List<String> recordings;
                                // 用户已经用火箭赞赏过的作品
    public boolean sent_author_today;
                                // 用户今天是否给作者发过
    public boolean sent_recording;
                                // 用户今天是否给当前作品发过
}
