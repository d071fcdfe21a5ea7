// Plain stand-in for the Hyphenate EaseUI kit: its shared constants so that the app's code runs;
// avatarOptions caches avatars in memory and on disk (the big-image screen reads the disk copy).
package com.hyphenate.easeui;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class EaseConstant {
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
}
