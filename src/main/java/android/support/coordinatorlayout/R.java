package android.support.coordinatorlayout;

public final class R {
    public static final class Styleable {
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        public static final int CoordinatorLayout_keylines = 0x00000000;
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;
        public static final int[] CoordinatorLayout = new int[] {
            Attr.keylines,
            Attr.statusBarBackground
        };
        public static final int[] CoordinatorLayout_Layout = new int[] {
            android.R.attr.layout_gravity,
            Attr.layout_anchor,
            Attr.layout_anchorGravity,
            Attr.layout_behavior,
            Attr.layout_dodgeInsetEdges,
            Attr.layout_insetEdge,
            Attr.layout_keyline
        };
        public static final int[] FontFamily = new int[] {
            Attr.fontProviderAuthority,
            Attr.fontProviderCerts,
            Attr.fontProviderFetchStrategy,
            Attr.fontProviderFetchTimeout,
            Attr.fontProviderPackage,
            Attr.fontProviderQuery
        };
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = new int[] {
            android.R.attr.font,
            android.R.attr.fontWeight,
            android.R.attr.fontStyle,
            Attr.font,
            Attr.fontStyle,
            Attr.fontWeight
        };
    }

    public static final class Style {
        public static final int TextAppearance_Compat_Notification = 0x7f0e0111;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0e0112;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e0114;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0e0117;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0e0119;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0e0198;
        public static final int Widget_Compat_NotificationActionText = 0x7f0e0199;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0e01ad;
    }

    public static final class Attr {
        public static final int coordinatorLayoutStyle = 0x7f030079;
        public static final int font = 0x7f0300c8;
        public static final int fontProviderAuthority = 0x7f0300ca;
        public static final int fontProviderCerts = 0x7f0300cb;
        public static final int fontProviderFetchStrategy = 0x7f0300cc;
        public static final int fontProviderFetchTimeout = 0x7f0300cd;
        public static final int fontProviderPackage = 0x7f0300ce;
        public static final int fontProviderQuery = 0x7f0300cf;
        public static final int fontStyle = 0x7f0300d0;
        public static final int fontWeight = 0x7f0300d1;
        public static final int keylines = 0x7f0300f0;
        public static final int layout_anchor = 0x7f0300f3;
        public static final int layout_anchorGravity = 0x7f0300f4;
        public static final int layout_behavior = 0x7f0300f5;
        public static final int layout_dodgeInsetEdges = 0x7f0300f8;
        public static final int layout_insetEdge = 0x7f0300f9;
        public static final int layout_keyline = 0x7f0300fa;
        public static final int statusBarBackground = 0x7f0301a6;
    }
}
