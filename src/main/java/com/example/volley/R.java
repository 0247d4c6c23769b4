package com.example.volley;

public final class R {

    public static final class attr {
    }

    public static final class string {
        public static final int app_name = 2130837504;
        public static final int hello_world = 2130837505;
        public static final int menu_settings = 2130837506;
    }

    public static final class style {
        public static final int AppBaseTheme = 2130903040;
        public static final int AppTheme = 2130903041;
    }
}
