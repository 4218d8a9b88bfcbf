/*
 * Plain settings holder with public fields: flags, image and link strings, a tag id, a list of
 * EventGift entries and one TaskInfo.Task.
 */
package com.belraren.mobile.model.main.specialevent;

import com.belraren.mobile.model.task.TaskInfo;

import java.util.List;

public class SpecialEventSetting {
    public String type; //触发类型
    public boolean enabled; //是否启用
    public String promoteImage; //推荐位图片
    public String rewardImage; //奖励图片
    public String shareImage; //分享图片
    public String url;
    /**
     * Declared long, so ids beyond int range fit.
     */
    public long video_tag_id;
    public String share_url; //活动分享地址
    public boolean send_enabled; //赠送礼物活动是否可用
    public boolean receive_enabled; //领取礼物活动是否可用
    public List<EventGift> gift; //活动礼物列表
    public TaskInfo.Task task_detail; //活动任务详情
    public String star_url;
}
