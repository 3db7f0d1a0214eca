package com.ralredex.h5;

public final class R {

    public static final class drawable {
        public static final int game_start_bg = 2130837504;
        public static final int k9_dr_splash = 2130837506;
        public static final int k9_splash_img = 2130837507;
    }

    public static final class style {
        public static final int k9_splash_theme = 2130968576;
        public static final int k9h5_splash_theme = 2130968577;
    }

    public static final class xml {
        public static final int file_paths = 2130903040;
    }
}
