package com.bralerix.plugin.request.model;

import java.io.Serializable;

/**
 * One theme of the store's resource list.
 */
public class Item implements Serializable {
    public String pkgName;
    /**
     * Preview image URL.
     */
    public String image;
    public String key;
    public int mOriginPosition;
}
