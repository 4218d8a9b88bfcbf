/*
 * Empty abstract base shared by feed sources, adding no behavior.
 */
package com.belraren.mobile.ui.feed.model;

public abstract class BaseFeedSource implements FeedSource{
}
