package com.belraren.mobile.model.property;

import com.belraren.mobile.model.discovery.BannerItem;

import java.util.List;

/**
 * Wraps a results list of BannerItem entries taken from the discovery model package.
 */
public class PropertyBanner {
    public List<BannerItem> results;
}
