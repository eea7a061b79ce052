/*
 * Lazily created, synchronized singleton. The page mode is read from PrefsHelper under "pageMode"
 * on every call with PAGE_MODE_COVER as default, so a newly saved mode applies on the next read.
 */
package com.torletor.readdog.widget.readview;

import com.torletor.readdog.helper.PrefsHelper;

/**
 * 阅读器的配置
 */
public class Config {

    public static final int PAGE_MODE_NONE = 0;     // 直接换页
    public static final int PAGE_MODE_COVER = 1;    // 拖动时旧页随手指移开

    private static Config config;

    public static synchronized Config getInstance() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    public int getPageMode() {
        return PrefsHelper.getInstance().getInt("pageMode", PAGE_MODE_COVER);
    }
}
