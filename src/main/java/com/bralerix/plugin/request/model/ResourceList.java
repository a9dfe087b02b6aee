package com.bralerix.plugin.request.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The store's theme lists and the group they were served for.
 */
public class ResourceList {
    @SerializedName("resource_list")
    public List<Item> resourceList;
    public List<Item> banner_resource_list;
    public List<Item> guess_resource_list;
    public String groupid;
}
