/*
 * Holds one theme entry, with JSONField names mapping snake_case JSON keys such as theme_name and
 * pkg_name onto camelCase public fields. An AdInstance can be attached with setNativeAd and read
 * back with getNativeAd.
 */
package com.ps.theme.pro.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.ps.theme.pro.utility.EscapeProguard;

import ad.policy.AdInstance;

public class ThemeItem implements EscapeProguard{
    public int type;

    @JSONField(name = "description")
    public String description;

    @JSONField(name = "theme_name")
    public String themeName;

    @JSONField(name = "icon_url")
    public String iconUrl;

    @JSONField(name = "thumb_url")
    public String thumbNailUrl;

    @JSONField(name = "download_url")
    public String downloadUrl;

    @JSONField(name = "pkg_name")
    public String pkgName;

    @JSONField(name = "on_gp")
    public boolean onGp;

    /**
     * type and thumbDrawable carry no JSONField name, so fastjson matches them by their field
     * names.
     */
    public int thumbDrawable;

    public ThemeItem(String themeName)
    {
        this.themeName = themeName;
    }

    public ThemeItem()
    {

    }

    private AdInstance nativeAd;
    public void setNativeAd(AdInstance adInstance)
    {
        this.nativeAd = adInstance;
    }
    public AdInstance getNativeAd()
    {
        return this.nativeAd;
    }
}
