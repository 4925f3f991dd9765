package com.evlara.customize.store;

import android.graphics.Color;

import com.evlara.customize.core.util.IdGenerator;

/**
 * UI 资源（全局共享）
 */
public final class UiResources {

    /* ---------- View ID（运行时生成） ---------- */

    public static final class ViewIds {

        /* ===== A–Z ===== */

        public static final int idA = IdGenerator.generateViewId();
        /**
         * These are not compile-time constants, so they cannot be switch case labels; each value
         * is assigned when ViewIds is first used, in declaration order.
         */
        public static final int idB = IdGenerator.generateViewId();
        public static final int idC = IdGenerator.generateViewId();
        public static final int idD = IdGenerator.generateViewId();
        public static final int idE = IdGenerator.generateViewId();
        public static final int idF = IdGenerator.generateViewId();
        public static final int idG = IdGenerator.generateViewId();
        public static final int idH = IdGenerator.generateViewId();
        public static final int idI = IdGenerator.generateViewId();
        public static final int idJ = IdGenerator.generateViewId();
        public static final int idK = IdGenerator.generateViewId();
        public static final int idL = IdGenerator.generateViewId();
        public static final int idM = IdGenerator.generateViewId();
        public static final int idN = IdGenerator.generateViewId();
        public static final int idO = IdGenerator.generateViewId();
        public static final int idP = IdGenerator.generateViewId();
        public static final int idQ = IdGenerator.generateViewId();
        public static final int idR = IdGenerator.generateViewId();
        public static final int idS = IdGenerator.generateViewId();
        public static final int idT = IdGenerator.generateViewId();
        public static final int idU = IdGenerator.generateViewId();
        public static final int idV = IdGenerator.generateViewId();
        public static final int idW = IdGenerator.generateViewId();
        public static final int idX = IdGenerator.generateViewId();
        public static final int idY = IdGenerator.generateViewId();
        public static final int idZ = IdGenerator.generateViewId();

        /**
         * These continue the same sequence after idZ, so inserting or reordering any field changes
         * the value every later field receives.
         */
        public static final int idCapA = IdGenerator.generateViewId();
        public static final int idCapB = IdGenerator.generateViewId();
        public static final int idCapC = IdGenerator.generateViewId();
        public static final int idCapD = IdGenerator.generateViewId();
        public static final int idCapE = IdGenerator.generateViewId();

        /* ===== the views of the store screen, by the names that build and look them up ===== */

        public static final int toolbar = idA;
        public static final int content = idB;
        public static final int back = idC;
        public static final int title = idD;
        public static final int body = idE;
        public static final int loadingLayout = idF;
        public static final int header = idG;
        public static final int tabBar = idH;
        public static final int pager = idI;
        public static final int progress = idJ;
        public static final int banner = idK;
        public static final int panel = idL;
        public static final int buttonRow = idM;
        public static final int tryButton = idN;
        public static final int refreshButton = idO;
        public static final int hotDivider = idP;
        public static final int hotList = idQ;
        public static final int hotTitle = idR;
        public static final int appTab = idS;
        public static final int gameTab = idT;
        public static final int adView = idU;
        public static final int buttonBar = idV;
        public static final int itemIcon = idW;
        public static final int itemTitle = idX;

        /* the fragment looks up some of the same views under its own names */
        public static final int scrollLayout = content;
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
         * The six-digit form carries no alpha, so this is opaque 0xFF333333; a malformed string
         * would make TextColors fail to initialize.
         */
        public static final int darkGray = Color.parseColor("#333333");

        public static final int mediumGray = Color.parseColor("#666666");

        public static final int lightGray = Color.parseColor("#999999");
    }
}
