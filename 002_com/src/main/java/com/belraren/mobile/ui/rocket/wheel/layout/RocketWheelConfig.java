/*
 * Bundles one WheelSizeSpec per rocket wheel view, and a fresh instance of each is created when
 * the config is built. The fields are public and not final, so a caller may swap any slot for
 * another spec before reading it.
 */
package com.belraren.mobile.ui.rocket.wheel.layout;

public class RocketWheelConfig {

    public WheelSizeSpec container = new RocketWheelContainerSpec();
    public WheelSizeSpec button = new RocketWheelButtonSpec();
    public WheelSizeSpec levelBar = new RocketWheelLevelBarSpec();
    public WheelSizeSpec dayBar = new RocketWheelDayBarSpec();
    public WheelSizeSpec titleStar = new RocketWheelTitleStarSpec();
    public WheelSizeSpec title = new RocketWheelTitleSpec();
    public WheelSizeSpec rocket = new RocketWheelRocketSpec();
    /**
     * The wheel and result specs both return 412 by 412, so those two views share one footprint.
     */
    public WheelSizeSpec wheel = new RocketWheelSpec();
    public WheelSizeSpec pointer = new RocketWheelPointerSpec();
    public WheelSizeSpec light = new RocketWheelLightSpec();
    public WheelSizeSpec result = new RocketWheelResultSpec();
    /**
     * Like title, this returns 200 by 750, and the two differ only in their view id.
     */
    public WheelSizeSpec titleLoginTomorrow = new RocketWheelTitleLoginTomorrowSpec();
    /**
     * The ribbon spec is 1334 high by 750 wide (the screen) and the rocket spec 867 high by 300 wide,
     * both higher than the 750 by 750 container.
     */
    public WheelSizeSpec ribbon = new RocketWheelRibbonSpec();
    public WheelSizeSpec description = new RocketWheelDescriptionSpec();
    public WheelSizeSpec acquireContent = new RocketWheelAcquireContentSpec();
    public WheelSizeSpec bubble = new RocketWheelBubbleSpec();
    public WheelSizeSpec acquire = new RocketWheelAcquireSpec();
    public WheelSizeSpec twinkleLight = new RocketWheelTwinkleLightSpec();
    public WheelSizeSpec notLucky = new RocketWheelNotLuckySpec();
}
