/*
 * Holds a current speed, a target speed and a named level, which starts at the normal level.
 */
package com.belraren.shortvideosdk.entity

class LangSpeed {
    var targetSpeed = 0f
    var speed = 0f
    var level: LangSpeedLevel = LangSpeedLevel.SPEED_LEVEL_NOMAL

    enum class LangSpeedLevel {
        SPEED_LEVEL_SLOWEST, SPEED_LEVEL_SLOW, SPEED_LEVEL_NOMAL, SPEED_LEVEL_FAST,
        SPEED_LEVEL_FASTEST
    }
}
