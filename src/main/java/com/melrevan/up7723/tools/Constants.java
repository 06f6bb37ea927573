package com.melrevan.up7723.tools;

import app.web.SwitchFlags;

/** Settings of the web panel: the pages it opens and which of its buttons show. */
public final class Constants {
    /**
     * AppTest matches loaded and opened URLs against these, so the three must differ to tell the
     * buttons apart.
     */
    public static final String MAIN_URL = "https://example.com/";
    public static final String HEAD_URL = "https://example.com/head";
    public static final String BOTTOM_URL = "https://example.com/bottom";
    public static final Boolean SHOW_BACK = SwitchFlags.defaultTrue;
    public static final Boolean SHOW_HEAD = SwitchFlags.defaultTrue;
    public static final Boolean SHOW_BOTTOM = SwitchFlags.defaultTrue;
}
