package kankan.wheel;

public final class R {
    public static final class attr {
        public static final int minuteStep = 2130771968;
        public static final int textSize   = 2130771969;
    }

    public static final class drawable {
        public static final int layout_bg   = 2130837709;
        public static final int wheel_bg    = 2130837812;
        public static final int wheel_val   = 2130837834;
    }

    public static final class id {
        public static final int day   = 2131427492;
        public static final int time2_monthday  = 2131427517;
        public static final int hour   = 2131427518;
        public static final int mins  = 2131427519;
    }

    public static final class layout {
        public static final int date_layout   = 2130903093;
        public static final int time2_day   = 2130903112;
        public static final int time2_layout   = 2130903113;
        public static final int time_layout   = 2130903114;
    }

    public static final class styleable {


        public static final int[] WheelView = {
                0x7f010000, 0x7f010001
        };

        public static final int WheelView_minuteStep   = 0;
        public static final int WheelView_textSize   = 1;
    }
}
