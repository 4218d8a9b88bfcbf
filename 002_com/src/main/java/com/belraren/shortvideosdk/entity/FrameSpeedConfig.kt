package com.belraren.shortvideosdk.entity

/**
 * 帧间隔配置
 * 帧间隔增减幅度
 * 帧间隔加速级别
 */
class FrameSpeedConfig {
    //间隔增加最大比例
    var maxRatio = 0F

    //间隔减少最小比例
    var minRatio = 0F

    //加速的级别
    var speedLevel = 1
}
