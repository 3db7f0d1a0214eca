package com.obrario.gamesdk;

public final class R {
    public static final class drawable {
        public static final int k9_dr_splash=0x7f020002;
        public static final int k9_splash_img=0x7f020003;
    }
    public static final class style {
    	public static final int k9_splash_theme=0x7f040000;
    }
    
    public static final class xml {
        public static final int file_paths = 0x7f030000;
    }
}
