package com.welberex.WelberexSubscriber;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class array {
        public static final int urls=0x7f070000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int back_letter_all_landscape=0x7f020000;
        public static final int button_backtomenu=0x7f020001;
        public static final int button_close=0x7f020002;
        public static final int button_subscribe=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int loading=0x7f020005;
    }
    public static final class id {
        public static final int GlLayout=0x7f08000d;
        public static final int ImageView01=0x7f080000;
        public static final int ImgView01=0x7f080012;
        public static final int PreLoader=0x7f08000e;
        public static final int PreLoaderProgressBar=0x7f080010;
        public static final int PreLoaderTextView=0x7f080011;
        public static final int SubscriberLayout=0x7f080014;
        public static final int welberex_subscriber_BackButton=0x7f080001;
        public static final int welberex_subscriber_EmailEditText=0x7f080006;
        public static final int welberex_subscriber_ImageView01=0x7f080004;
        public static final int welberex_subscriber_InfoTextView=0x7f080002;
        public static final int welberex_subscriber_NameEditText=0x7f080005;
        public static final int welberex_subscriber_PrivacyTextView=0x7f08000a;
        public static final int welberex_subscriber_SubscribeButton=0x7f080007;
        public static final int welberex_subscriber_SubscribeLayout=0x7f080003;
        public static final int welberex_subscriber_ThankButton=0x7f080009;
        public static final int welberex_subscriber_ThankLayout=0x7f080008;
        public static final int frameLayout1=0x7f080013;
        public static final int linearLayout1=0x7f08000f;
        public static final int progressBar1=0x7f08000c;
        public static final int progressTxt=0x7f08000b;
    }
    public static final class layout {
        public static final int welberex_subscriber_layout=0x7f030000;
        public static final int download=0x7f030001;
        public static final int engine_layout=0x7f030002;
        public static final int preload=0x7f030003;
        public static final int subscriber_activity_layout=0x7f030004;
    }
    public static final class string {
        public static final int ConnectionFailed=0x7f050010;
        public static final int InstallComplete=0x7f050016;
        public static final int NeedToDownloadMsg=0x7f050015;
        public static final int OK=0x7f050017;
        public static final int QuitDuringLoading=0x7f050011;
        public static final int welberex_subscriber_back=0x7f050006;
        public static final int welberex_subscriber_email_hint=0x7f050007;
        public static final int welberex_subscriber_error_title=0x7f05000a;
        public static final int welberex_subscriber_info=0x7f050001;
        public static final int welberex_subscriber_invalid_email_text=0x7f05000b;
        public static final int welberex_subscriber_name_hint=0x7f050008;
        public static final int welberex_subscriber_ok=0x7f05000d;
        public static final int welberex_subscriber_privacy=0x7f050002;
        public static final int welberex_subscriber_request_failed=0x7f05000c;
        public static final int welberex_subscriber_subscribe=0x7f050003;
        public static final int welberex_subscriber_thank_you1=0x7f050004;
        public static final int welberex_subscriber_thank_you2=0x7f050005;
        public static final int welberex_subscriber_title=0x7f050000;
        public static final int welberex_subscriber_wait=0x7f050009;
        public static final int app_name=0x7f05000e;
        public static final int downloading=0x7f05000f;
        public static final int isLite=0x7f050014;
        public static final int more_games_url=0x7f050019;
        public static final int show_telco_logo=0x7f050013;
        public static final int subscribe_name=0x7f050018;
        public static final int wait=0x7f050012;
        public static final int welberex_subscriber_url=0x7f05001a;
    }
    public static final class style {
        public static final int WelberexSubscriberDialog=0x7f060000;
    }
}
