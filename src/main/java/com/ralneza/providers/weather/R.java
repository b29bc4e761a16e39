package com.ralneza.providers.weather;

public final class R {
    public static final class drawable {
        public static final int fih_widget_weather_ico = 0x7f010000;
    }
    
    public static final class string {
        public static final int app_label = 0x7f030000;
    }
    
    public static final class raw {
        public static final int accu_weather = 0x7f020000;
        public static final int sina_weather = 0x7f020001;
    }
}
