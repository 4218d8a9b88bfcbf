package com.belraren.mobile.ui.video;

import com.belraren.mobile.model.video.VideoInfo;

/**
 * 视频列表的 Presenter 接口定义
 */
interface VideoView {

    /**
     * 加载初始视频列表数据
     */
    void loadInitialVideos();

    /**
     * 分页加载视频
     *
     * @param direction 加载方向，@LoadDirection 0 表示初始加载，-1 表示向上分页，1 表示向下分页
     */
    void loadVideos(@LoadDirection int direction);

    /**
     * 选择指定视频，若与当前视频不同则重设状态
     */
    void selectVideo(VideoInfo videoInfo);

    /**
     * 设置初始视频 id
     */
    void setPendingVideoId(String id);

    /**
     * 刷新视频作者的关注状态
     */
    void refreshFollowState();

    /**
     * 标记下次加载时直接以已有列表刷新视图
     */
    void markPendingLoad();

    /**
     * 切换当前作者的关注状态
     */
    void toggleFollow();

    /**
     * 页面销毁事件
     */
    void destroy();

    /**
     * 清除请求句柄
     */
    void clearSubscriptions();
}
