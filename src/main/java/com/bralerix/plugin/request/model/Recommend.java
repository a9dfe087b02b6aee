package com.bralerix.plugin.request.model;

/**
 * A recommended app: its lock-screen image and package.
 */
public class Recommend {
    private String img;
    private String pkg_name;

    public String getImg() {
        return img;
    }

    public String getPkg_name() {
        return pkg_name;
    }
}
