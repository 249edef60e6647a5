package com.dalnebex.levelruler;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int background_1080x1920 = 2130837504;
        public static final int bubble_hor_51x51 = 2130837505;
        public static final int bubble_ver_51x51 = 2130837506;
        public static final int calibrate_hor_204x54 = 2130837507;
        public static final int calibrate_ver_204x54 = 2130837508;
        public static final int icon = 2130837509;
        public static final int level_hor_293x121 = 2130837510;
        public static final int level_ver_121x293 = 2130837511;
        public static final int line_hor_66x5 = 2130837512;
        public static final int line_ver_5x66 = 2130837513;
        public static final int ruler_cms_135x2032 = 2130837514;
        public static final int ruler_inches_135x2032 = 2130837515;
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }
}
