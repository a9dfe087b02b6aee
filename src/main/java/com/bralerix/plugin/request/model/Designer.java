package com.bralerix.plugin.request.model;

/**
 * A theme's designer.
 */
public class Designer {
    public String name;
}
