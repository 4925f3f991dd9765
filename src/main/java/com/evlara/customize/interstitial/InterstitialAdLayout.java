/*
 * Builds and drives the on-screen interstitial inside an Activity. load creates the view tree from
 * an AdCampaign. show sizes the tree, installs it as the Activity's content and schedules the
 * close button. close plays an exit animation, after which dismissView tears the views down and
 * finishes the Activity. The context must be an Activity, because show and dismissView cast it.
 * ShowCloseButtonTask and AnimationEndListener reach into the package-private fields root,
 * adContainer, closeButton, animating and context. The expected order is setAnimation, then load,
 * then show, and show reports an error instead if building the views threw.
 */
package com.evlara.customize.interstitial;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlara.customize.AdError;
import com.evlara.customize.common.base.error.ErrorTracker;
import com.evlara.customize.common.base.device.DeviceInfo;
import com.evlara.customize.common.debug.log.AdLogger;
import com.evlara.customize.core.AdCampaign;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.AdManager2;
import com.evlara.customize.core.util.AdResources;
import com.evlara.customize.core.util.AnimationHelper;
import com.evlara.customize.core.util.IdGenerator;
import com.evlara.customize.core.util.ImageLoader;
import com.evlara.customize.core.util.ImpressionTracker;
import com.evlara.customize.core.view.AdRelativeLayout;

public class InterstitialAdLayout
  implements InterstitialView
{
  /**
   * Black at alpha 51 of 255, roughly 20 percent. It is set as the background behind the main
   * image and the icon.
   */
  private static final int translucentColor = Color.argb(51, 0, 0, 0);
  /**
   * These bitmaps are static, so they are fetched once when the class initialises and shared by
   * every layout instance.
   */
  private static Bitmap closeBitmap = AdResources.getCloseBitmap();
  private static Bitmap arrowBitmap = AdResources.getArrowBitmap();
  private static Bitmap goalBgBitmap = AdResources.getGoalBgBitmap();
  private static Bitmap ctaNormalBitmap = AdResources.getCtaNormalBitmap();
  private static Bitmap ctaPressedBitmap = AdResources.getCtaPressedBitmap();
  private final String bgColor = "#FFFFFF";
  private final String textColor = "#000000";
  private final String grayColor = "#898989";
  /**
   * Passed to both the enter and the exit animation so the two have the same length.
   */
  private final int animDuration = 500;
  Context context;
  private RelativeLayout.LayoutParams containerParams;
  private AdCampaign ad;
  RelativeLayout adContainer;
  ImageButton closeButton;
  private Button ctaButton;
  private RelativeLayout.LayoutParams imageParams;
  private RelativeLayout infoContainer;
  private ImageView iconView;
  private ImageView imageView;
  private ImageView arrowView;
  private TextView titleView;
  private TextView goalView;
  private TextView sizeView;
  private ImageView ratingView;
  /**
   * These stay zero until load reads DeviceInfo. show treats a zero deviceWidth as unknown and
   * falls back to a 300dp dialog.
   */
  private int deviceWidth = 0;
  private int deviceHeight = 0;
  private int screenWidth = 0;
  private int imageWidth;
  private int imageHeight;
  private int dialogWidth;
  private int dialogHeight;
  /**
   * Set when load throws. After that, show reports INTERNAL_ERROR to the listener instead of
   * displaying, and a repeated load only logs a warning.
   */
  private boolean layoutFailed = false;
  private boolean displayed = false;
  /**
   * Package-private because AnimationEndListener clears it. While it is true, close does nothing
   * further.
   */
  boolean animating = false;
  /**
   * 0 means no animation, 1 means fade and 2 means slide, as playEnterAnimation and close branch
   * on these values.
   */
  private int animationType = 0;
  private final String animationTypeKey = AdResources.getAnimationTypeKey();
  private AdListener2 listener;
  private RelativeLayout imageContainer;
  RelativeLayout root;
  
  public InterstitialAdLayout(Context context, AdCampaign ad, AdListener2 listener)
  {
    this.context = context;
    this.listener = listener;
    this.ad = ad;
  }
  
  /**
   * The cast drops the fraction, so 13dp at density 1.5 gives 19px rather than 19.5.
   */
  private int dpToPx(float dp)
  {
    // The value is read as density-independent pixels. For example, 10dp at density 2.0 gives
    // 20px.
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.context.getResources().getDisplayMetrics());
  }
  
  /**
   * Type 0, or an API level below Ice Cream Sandwich, plays nothing and the container simply
   * appears.
   */
  private void playEnterAnimation()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      if (this.animationType == 2) {
        AnimationHelper.slideIn(this.context, this.adContainer, this.animDuration);
      } else if (this.animationType == 1) {
        AnimationHelper.fadeIn(this.context, this.adContainer, this.animDuration);
      }
    }
  }
  
  /**
   * Runs only while adContainer is non-null, and it nulls that field, so a second call does
   * nothing. The listener hears onAdClosed before the references are cleared and the Activity is
   * finished. Any exception is swallowed, including a ClassCastException when the context is not
   * an Activity.
   */
  final void dismissView()
  {
    try
    {
      if (this.adContainer != null) {
        // INVISIBLE hides the views while keeping their layout space until they are removed.
        this.root.setVisibility(View.INVISIBLE);
        this.adContainer.setVisibility(View.INVISIBLE);
        this.root.removeView(this.adContainer);
        this.adContainer.removeView(this.closeButton);
        this.adContainer.removeAllViews();
        if (this.listener != null) {
          this.listener.onAdClosed();
        }
        // With these cleared, a ShowCloseButtonTask that fires late finds no container and neither
        // adds the button nor records the impression.
        this.root = null;
        this.adContainer = null;
        this.imageContainer = null;
        this.infoContainer = null;
        ((Activity)this.context).finish();
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Called from ShowCloseButtonTask, so the impression is recorded when the close button appears,
   * not when show runs.
   */
  final void trackImpression()
  {
    ImpressionTracker.track(this.context, this.ad, 0);
  }
  
  /**
   * Values 0 to 2 are kept as given. Any other value is replaced by the integer stored under the
   * meta-data key, with 2 as the default, and any failure in that lookup gives 2. A value from
   * meta-data is range-checked again. For example, setAnimation(7) with meta-data 1 gives 1, while
   * meta-data 9 gives 2.
   */
  @Override
  public void setAnimation(int type)
  {
    this.animationType = type;
    if ((this.animationType < 0) || (this.animationType > 2)) {
      try
      {
        // fall back to the value configured in the application's meta-data
        Bundle metaData = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        this.animationType = metaData.getInt(this.animationTypeKey, 2);
      }
      catch (Exception e)
      {
        this.animationType = 2;
      }
    }
    if ((this.animationType < 0) || (this.animationType > 2)) {
      this.animationType = 2;
    }
  }
  
  /**
   * Synchronized so taps and other callers cannot start two exits at once. Returns true even when
   * an animation is already running and nothing new happens; it returns false only when an
   * exception was caught.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public synchronized boolean close()
  {
    boolean closed;
    
    try {
      if (this.closeButton != null) {
        // GONE removes the close button from layout so it cannot be pressed again during the
        // exit.
        this.closeButton.setVisibility(View.GONE);
      }
      // Cleared before the animating check, so isDisplayed turns false as soon as close is asked,
      // even if the view is still on screen.
      this.displayed = false;
      // While an exit animation is running, further calls do nothing. The pending animation will
      // do the dismissal, which tells the listener.
      if (!this.animating) {
        this.displayed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          AnimatorSet exitAnimation = null;
          if (this.animationType == 2) {
            exitAnimation = AnimationHelper.slideOut(this.context, this.adContainer, this.animDuration);
          } else if (this.animationType == 1) {
            exitAnimation = AnimationHelper.fadeOut(this.context, this.adContainer, this.animDuration);
          }
          // Type 0 gets no animator set, so the view is dismissed at once. Otherwise the set gets
          // an AnimationEndListener, which dismisses the view when the animation ends or is
          // cancelled.
          if (exitAnimation == null) {
            dismissView();
          } else {
            this.animating = true;
            exitAnimation.addListener(new AnimationEndListener(this));
          }
        } else {
          dismissView();
        }
      }
      closed = true;
    }
    catch (Exception e) {
      e.printStackTrace();
      closed = false;
    }
    
    return closed;
  }
  
  @Override
  public void load()
  {
    try
    {
      // A failure reading the metrics is tracked but does not stop the layout. The dimensions then
      // stay zero and show uses its fallbacks.
      DeviceInfo deviceInfo = DeviceInfo.getInstance(this.context);
      try
      {
        this.screenWidth = deviceInfo.getScreenWidth();
        
        this.deviceWidth = deviceInfo.getDeviceWidth();
        
        this.deviceHeight = deviceInfo.getDeviceHeight();
      }
      catch (Throwable t)
      {
        ErrorTracker.track(t);
      }
      // layoutFailed can only be true here if an earlier load threw, so a retry after a failure
      // builds nothing.
      if (!this.layoutFailed)
      {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
              this.adContainer = new AdRelativeLayout(this.context);
          } else {
              this.adContainer = new RelativeLayout(this.context);
          }
          // Every view gets a generated id because the RelativeLayout rules below (BELOW,
          // RIGHT_OF, ALIGN_BASELINE) refer to siblings by id.
          this.adContainer.setId(IdGenerator.nextId());
          // WRAP_CONTENT is only a start. The params are kept in a field so show can overwrite
          // width and height with the computed dialog size.
          this.containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          this.containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
          this.adContainer.setLayoutParams(this.containerParams);
          this.adContainer.setBackgroundColor(Color.parseColor(this.bgColor));
          this.imageContainer = new RelativeLayout(this.context);
          this.imageContainer.setId(IdGenerator.nextId());
          this.imageContainer.setBackgroundColor(Color.TRANSPARENT);
          this.imageView = new ImageView(this.context);
          this.imageView.setId(IdGenerator.nextId());
          this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
          // The image size is recorded only when there is an image URL. Otherwise imageWidth stays
          // 0 and show leaves the image height wrapped.
          if ((this.ad.getImage() != null) && (this.ad.getImage().getUrl() != null) && (this.imageView != null))
          {
            new ImageLoader(this.imageView).load(this.ad.getImage().getUrl());
            
            this.imageHeight = this.ad.getImage().getHeight();
            this.imageWidth = this.ad.getImage().getWidth();
          }
          this.imageView.setBackgroundColor(translucentColor);
          // Kept in a field so show can set the image to the dialog width and scale its height.
          this.imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          this.imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
          this.imageContainer.addView(this.imageView, this.imageParams);
          this.adContainer.addView(this.imageContainer);
          this.infoContainer = new RelativeLayout(this.context);
          this.infoContainer.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          infoParams.addRule(RelativeLayout.BELOW, this.imageContainer.getId());
          infoParams.topMargin = dpToPx(10.0F);
          infoParams.rightMargin = dpToPx(13.0F);
          infoParams.leftMargin = dpToPx(13.0F);
          this.iconView = new ImageView(this.context);
          this.iconView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dpToPx(60.0F), dpToPx(60.0F));
          
          iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
          iconParams.rightMargin = dpToPx(10.0F);
          this.iconView.setLayoutParams(iconParams);
          // The icon is fetched only when it has a URL. Otherwise the view shows just its
          // translucent background.
          if ((this.ad.getIcon().getUrl() != null) && (this.ad.getIcon().getUrl() != null)) {
            new ImageLoader(this.iconView).load(this.ad.getIcon().getUrl());
          }
          this.iconView.setBackgroundColor(translucentColor);
          this.titleView = new TextView(this.context);
          this.titleView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          titleParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
          titleParams.addRule(RelativeLayout.ALIGN_BASELINE, this.iconView.getId());
          this.titleView.setLayoutParams(titleParams);
          this.titleView.setTextSize(18.0F);
          this.titleView.setText(this.ad.getTitle());
          this.titleView.setTextColor(Color.parseColor(this.textColor));
          this.titleView.setLines(1);
          this.titleView.setEllipsize(TextUtils.TruncateAt.END);
          this.goalView = new TextView(this.context);
          this.goalView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams goalParams = new RelativeLayout.LayoutParams(dpToPx(35.0F), dpToPx(15.0F));
          
          goalParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
          goalParams.addRule(RelativeLayout.ALIGN_BASELINE, this.iconView.getId());
          goalParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
          goalParams.topMargin = dpToPx(5.0F);
          this.goalView.setLayoutParams(goalParams);
          this.goalView.setGravity(Gravity.CENTER);
          this.goalView.setTextSize(10.0F);
          // Goal 2 shows the install text, and any other goal shows the open text.
          if (this.ad.getGoal() == 2) {
            this.goalView.setText(AdResources.getInstallText());
          } else {
            this.goalView.setText(AdResources.getOpenText());
          }
          this.goalView.setTextColor(Color.parseColor("#FFFFFF"));
          this.goalView.setBackgroundDrawable(new BitmapDrawable(goalBgBitmap));
          this.ratingView = new ImageView(this.context);
          this.ratingView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(dpToPx(80.0F), dpToPx(15.0F));
          
          ratingParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
          ratingParams.addRule(RelativeLayout.ALIGN_BASELINE, this.iconView.getId());
          ratingParams.addRule(RelativeLayout.BELOW, this.goalView.getId());
          ratingParams.topMargin = dpToPx(5.0F);
          ratingParams.rightMargin = dpToPx(12.0F);
          this.ratingView.setLayoutParams(ratingParams);
          // AdResources picks the star image from the campaign's rating.
          this.ratingView.setImageBitmap(AdResources.getStarRatingBitmap(this.ad.getStarRating()));
          this.sizeView = new TextView(this.context);
          this.sizeView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpToPx(15.0F));
          
          sizeParams.addRule(RelativeLayout.BELOW, this.goalView.getId());
          sizeParams.addRule(RelativeLayout.RIGHT_OF, this.ratingView.getId());
          sizeParams.addRule(RelativeLayout.ALIGN_BASELINE, this.ratingView.getId());
          sizeParams.topMargin = dpToPx(5.0F);
          this.sizeView.setLayoutParams(sizeParams);
          this.sizeView.setText(this.ad.getSize());
          this.sizeView.setTextColor(Color.parseColor(this.grayColor));
          this.sizeView.setTextSize(12.0F);
          this.arrowView = new ImageView(this.context);
          this.arrowView.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(dpToPx(18.0F), dpToPx(15.0F));
          
          arrowParams.addRule(RelativeLayout.BELOW, this.goalView.getId());
          // The arrow is pinned to the right edge of the info row, level with the rating image.
          arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          arrowParams.addRule(RelativeLayout.ALIGN_BASELINE, this.ratingView.getId());
          arrowParams.topMargin = dpToPx(5.0F);
          this.arrowView.setLayoutParams(arrowParams);
          this.arrowView.setImageBitmap(arrowBitmap);
          this.infoContainer.addView(this.iconView);
          this.infoContainer.addView(this.titleView);
          this.infoContainer.addView(this.goalView);
          this.infoContainer.addView(this.ratingView);
          this.infoContainer.addView(this.sizeView);
          this.infoContainer.addView(this.arrowView);
          this.adContainer.addView(this.infoContainer, infoParams);
          
          this.ctaButton = new Button(this.context);
          this.ctaButton.setId(IdGenerator.nextId());
          RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          
          ctaParams.addRule(RelativeLayout.BELOW, this.infoContainer.getId());
          ctaParams.setMargins(dpToPx(13.0F), dpToPx(15.0F), dpToPx(13.0F), dpToPx(13.0F));
          this.ctaButton.setLayoutParams(ctaParams);
          // A StateListDrawable uses the first state set that matches, in the order the sets were
          // added. The pressed set is therefore added before the plain enabled one; in the other
          // order, the enabled set would also match pressed buttons and the pressed image would
          // never show.
          StateListDrawable ctaBackground = new StateListDrawable();
          BitmapDrawable ctaNormal = new BitmapDrawable(ctaNormalBitmap);
          BitmapDrawable ctaPressed = new BitmapDrawable(ctaPressedBitmap);
          ctaBackground.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, ctaPressed);
          ctaBackground.addState(new int[] { android.R.attr.state_enabled }, ctaNormal);
          this.ctaButton.setBackgroundDrawable(ctaBackground);
          this.ctaButton.setText(this.ad.getCallToAction());
          this.ctaButton.setTextColor(Color.WHITE);
          this.ctaButton.setTextSize(20.0F);
          this.ctaButton.setOnClickListener(new CtaClickListener(this));
          this.adContainer.addView(this.ctaButton);
          // A transparent root fills the Activity, and the container sits centred in it through
          // CENTER_IN_PARENT. The close button is not added here; ShowCloseButtonTask adds it to
          // adContainer later.
          this.root = new RelativeLayout(this.context);
          this.root.setId(IdGenerator.nextId());
          this.root.setBackgroundColor(Color.TRANSPARENT);
          this.closeButton = new ImageButton(this.context);
          this.closeButton.setId(IdGenerator.nextId());
          this.closeButton.setImageBitmap(closeBitmap);
          this.closeButton.setBackgroundColor(Color.TRANSPARENT);
          this.closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
          int overhang;
          int size;
          // Both branches give a 40dp button. Only the overhang differs: 4dp when screenWidth is
          // above 320, otherwise 3dp.
          if (this.screenWidth > 320)
          {
            size = dpToPx(40.0F);
            overhang = dpToPx(4.0F);
          }
          else
          {
            size = dpToPx(40.0F);
            overhang = dpToPx(3.0F);
          }
          RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(size, size);
          
          // Parent-alignment rules count any non-zero subject as true, so the container's id just
          // turns them on. Because the button is later added to adContainer, it pins to the
          // container's top-right corner.
          closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, this.adContainer.getId());
          closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, this.adContainer.getId());
          // Negative margins push the close button past the container's top-right corner by the
          // overhang.
          closeParams.topMargin = (-overhang);
          closeParams.rightMargin = (-overhang);
          this.closeButton.setLayoutParams(closeParams);
          this.closeButton.setPadding(0, dpToPx(3.0F), dpToPx(3.0F), 0);
          this.closeButton.setOnClickListener(new CloseClickListener(this));
          this.root.addView(this.adContainer);
      }
      else
      {
        AdLogger.logWarning(AdResources.getLayoutFailedMessage());
      }
    }
    catch (Exception e)
    {
      // Marking the failure lets show report INTERNAL_ERROR instead of touching views that were
      // only half built.
      this.layoutFailed = true;
      e.printStackTrace();
    }
  }
  
  @Override
  public void show()
  {
    try
    {
      if (this.layoutFailed)
      {
        AdLogger.logWarning(AdResources.getLayoutFailedMessage());
        if (this.listener != null) {
          this.listener.onAdFailed(AdError.INTERNAL_ERROR);
        }
      }
      else
      {
        // The dialog starts square, with each side 80 percent of deviceWidth, and only the width
        // is capped at 85 percent of deviceHeight. With 1080x1920 this gives 864x864, since 864 is
        // under 1632. With 1920x1080 the height is 1536 and the width is capped to 918.
        if (this.deviceWidth != 0) {
            this.dialogHeight = (int)(this.deviceWidth * 0.8D);
        } else {
            this.dialogHeight = dpToPx(300.0F);
        }
        this.dialogWidth = this.dialogHeight;
        if (this.dialogWidth > this.deviceHeight * 0.85D) {
            this.dialogWidth = ((int)(this.deviceHeight * 0.85D));
        }
        this.containerParams.height = this.dialogHeight;
        this.containerParams.width = this.dialogWidth;
        // The image spans the full dialog width.
        this.imageParams.width = this.dialogWidth;
        // The image keeps its aspect ratio using integer math. For example, an 864px width with a
        // 1000x500 image gives 432px. An image of unknown width keeps its wrapped height.
        if (this.imageWidth != 0) {
          this.imageParams.height = (this.dialogWidth * this.imageHeight / this.imageWidth);
        }
        if (this.root != null) {
          ((Activity)this.context).setContentView(this.root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // the close button only appears after a short delay
        new Handler(this.context.getMainLooper()).postDelayed(new ShowCloseButtonTask(this), 3000L);
        
        // The view is marked displayed and onAdShown is sent before the enter animation starts,
        // not when it ends. The close-button task posted just above runs 3000 ms later on the main
        // looper.
        this.displayed = true;
        if (this.listener != null) {
          this.listener.onAdShown();
        }
        playEnterAnimation();
      }
    }
    catch (Exception e)
    {
      AdLogger.logException(e);
    }
  }
  
  /**
   * The listener is told first, then AdManager2 handles the campaign click with the ad's drawable
   * and position. The layout stays open afterwards.
   */
  protected void onCtaClicked()
  {
    if (this.listener != null) {
      this.listener.onAdClicked();
    }
    AdManager2.getInstance(this.context).handleCampaignClick(this.ad, this.ad.getDrawable(), this.ad.getPosition());
  }
  
  /**
   * True from a successful show until close is called.
   */
  @Override
  public boolean isDisplayed() {
    return displayed;
  }
  
}
