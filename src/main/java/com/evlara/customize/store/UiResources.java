/*
 * Holds the int IDs the store screen gives its views and looks them up by, plus three fixed gray
 * text colors. Each ID comes from a call to IdGenerator when the nested class is first
 * initialized, so the values exist only at run time and stay the same while that class stays
 * loaded. Views are created with these IDs and later found through the same fields, including
 * through the alias names further down.
 */
package com.evlara.customize.store;

import android.graphics.Color;

import com.evlara.customize.core.util.IdGenerator;

/**
 * UI 资源（全局共享）
 */
public final class UiResources {

    /* ---------- View ID（运行时生成） ---------- */

    public static final class ViewIds {

        /* ===== the views of the store screen, by the names that build them ===== */

        public static final int toolbar = IdGenerator.generateViewId();
        /**
         * Java initializes these fields top to bottom on first use of ViewIds, so each generator
         * call runs once and in declaration order. Because the values are not compile-time
         * constants, they cannot appear as case labels in a switch statement.
         */
        public static final int content = IdGenerator.generateViewId();
        public static final int back = IdGenerator.generateViewId();
        public static final int title = IdGenerator.generateViewId();
        public static final int body = IdGenerator.generateViewId();
        public static final int loadingLayout = IdGenerator.generateViewId();
        public static final int header = IdGenerator.generateViewId();
        public static final int tabBar = IdGenerator.generateViewId();
        public static final int pager = IdGenerator.generateViewId();
        public static final int progress = IdGenerator.generateViewId();
        public static final int banner = IdGenerator.generateViewId();
        public static final int panel = IdGenerator.generateViewId();
        public static final int buttonRow = IdGenerator.generateViewId();
        public static final int tryButton = IdGenerator.generateViewId();
        public static final int refreshButton = IdGenerator.generateViewId();
        public static final int hotDivider = IdGenerator.generateViewId();
        public static final int hotList = IdGenerator.generateViewId();
        public static final int hotTitle = IdGenerator.generateViewId();
        public static final int appTab = IdGenerator.generateViewId();
        public static final int gameTab = IdGenerator.generateViewId();
        public static final int adView = IdGenerator.generateViewId();
        public static final int buttonBar = IdGenerator.generateViewId();
        public static final int itemIcon = IdGenerator.generateViewId();
        public static final int itemTitle = IdGenerator.generateViewId();
        public static final int idY = IdGenerator.generateViewId();
        public static final int idZ = IdGenerator.generateViewId();

        public static final int idCapA = IdGenerator.generateViewId();
        public static final int idCapB = IdGenerator.generateViewId();
        public static final int idCapC = IdGenerator.generateViewId();
        public static final int idCapD = IdGenerator.generateViewId();
        public static final int idCapE = IdGenerator.generateViewId();

        /* the fragment looks up some of the same views under its own names */
        public static final int scrollLayout = content;
        /**
         * Each alias copies the int of an earlier field rather than calling the generator again,
         * so a lookup by itemList finds the same view as one by hotList. The aliases must stay
         * below the fields they copy, since Java rejects a simple-name read of a static field
         * declared further down.
         */
        public static final int itemList = hotList;
        public static final int viewPager = pager;
        public static final int firstTab = appTab;
        public static final int secondTab = gameTab;
        public static final int loadingView = loadingLayout;
        public static final int backButton = back;
        public static final int toolbarTitle = title;
        public static final int adSection = banner;
        public static final int adContainer = panel;
    }

    /* ---------- 文字颜色（固定值） ---------- */

    public static final class TextColors {

        /**
         * parseColor turns a six-digit hex string into an ARGB int with full alpha, so "#333333"
         * yields 0xFF333333. The three grays step from darkest to lightest.
         */
        public static final int darkGray = Color.parseColor("#333333");

        public static final int mediumGray = Color.parseColor("#666666");

        public static final int lightGray = Color.parseColor("#999999");
    }
}
