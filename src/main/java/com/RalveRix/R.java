package com.RalveRix;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int after_redo_skip=0x7f0b0000;
        public static final int after_redo_skip_dark=0x7f0b0001;
        public static final int all_background_color_night=0x7f0b0003;
        public static final int analysis=0x7f0b0004;
        public static final int analysis_what=0x7f0b0005;
        public static final int background_day=0x7f0b0006;
        public static final int background_init=0x7f0b0007;
        public static final int black=0x7f0b0008;
        public static final int black_overlay=0x7f0b0009;
        public static final int blue=0x7f0b000a;
        public static final int border_night=0x7f0b000b;
        public static final int button=0x7f0b000c;
        public static final int button_back=0x7f0b000d;
        public static final int collect=0x7f0b000f;
        public static final int d_analysisButtonText=0x7f0b0015;
        public static final int d_answer_question=0x7f0b0016;
        public static final int d_big_head=0x7f0b0017;
        public static final int d_collectionButtonText=0x7f0b0018;
        public static final int d_helpButtonLayout=0x7f0b0019;
        public static final int d_score=0x7f0b001a;
        public static final int d_small_head=0x7f0b001b;
        public static final int dark=0x7f0b001c;
        public static final int dark_analysis=0x7f0b001d;
        public static final int dark_answer_button=0x7f0b001e;
        public static final int dark_font=0x7f0b001f;
        public static final int dark_incomment=0x7f0b0020;
        public static final int dark_redo=0x7f0b0021;
        public static final int dark_skipxxw=0x7f0b0022;
        public static final int dark_submit=0x7f0b0023;
        public static final int dark_testfriend_button=0x7f0b0024;
        public static final int dark_wrong=0x7f0b0025;
        public static final int gray=0x7f0b0027;
        public static final int green=0x7f0b0028;
        public static final int green_text=0x7f0b0029;
        public static final int had_nocomment=0x7f0b002a;
        public static final int helplayout=0x7f0b002b;
        public static final int incomment=0x7f0b002c;
        public static final int inside_ziti=0x7f0b002d;
        public static final int lightgray=0x7f0b0034;
        public static final int line=0x7f0b0035;
        public static final int main_background=0x7f0b003a;
        public static final int none=0x7f0b0049;
        public static final int not_answer=0x7f0b004a;
        public static final int on_button=0x7f0b004b;
        public static final int orange=0x7f0b004c;
        public static final int out_k=0x7f0b004d;
        public static final int red=0x7f0b0050;
        public static final int redo=0x7f0b0051;
        public static final int right_1=0x7f0b0053;
        public static final int setting_background=0x7f0b0054;
        public static final int skipxxw=0x7f0b0055;
        public static final int submit=0x7f0b0056;
        public static final int text_color=0x7f0b0060;
        public static final int title_background=0x7f0b0061;
        public static final int trans_white=0x7f0b0066;
        public static final int white=0x7f0b007c;
        public static final int wrong=0x7f0b007d;
        public static final int wrong_1=0x7f0b007e;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f02003a;
        public static final int ic_launcher=0x7f02003b;
    }
    public static final class id {
        public static final int menu_settings=0x7f0c020d;
    }
    public static final class integer {
        // 缩略图大小
        public static final int thumbnail_pic_height_dp=0x7f080000;
        public static final int thumbnail_pic_width_dp=0x7f080001;
    }
    public static final class layout {
        public static final int activity_main=0x7f040004;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f0a002a;
        public static final int hello_world=0x7f0a005a;
        public static final int menu_settings=0x7f0a0074;
        public static final int title_activity_main=0x7f0a00b5;
    }
    public static final class style {
        public static final int AppTheme=0x7f0d0000;
    }
}
