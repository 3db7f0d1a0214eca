package com.k9h5.game1297;

/**
 * 模板中自动生成，不用修改此文件
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int game_start_bg = 0x7f020000;
        public static final int ic_launcher = 0x7f020001;
        public static final int k9_dr_splash = 0x7f020002;
        public static final int k9_splash_img = 0x7f020003;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    public static final class style {
        public static final int k9_splash_theme = 0x7f040000;
        public static final int k9h5_splash_theme = 0x7f040001;
    }
    public static final class xml {
        public static final int file_paths = 0x7f030000;
    }
}
