/*
 * Public handle for one interstitial ad. loadAd builds a controller that fetches the ad, and a
 * nested forwarder passes the controller's events on to the caller's listener. The forwarder also
 * flags the ad as loaded, after which show hands it to the controller for display. An instance
 * serves only one ad: once show succeeds, loadAd throws. The animation type goes to the controller
 * at load time, and the loading background goes to it at show time.
 */
package com.evlara.customize.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.evlara.customize.AdError;
import com.evlara.customize.core.AdController;
import com.evlara.customize.core.AdListener2;
import com.evlara.customize.core.util.AdResources;

public final class InterstitialAd
{
  /**
   * These three are static but not final, so their values can be reassigned at run time;
   * setAnimationType checks only the range 0 to 2, not these fields.
   */
  public static int       ANIM_ADVANCE        = 2;
  public static int       ANIM_NONE           = 0;
  public static int       ANIM_SIMPLE         = 1;
  public static final int VIEW_TYPE_DIALOG    = 1;
  public static final int VIEW_TYPE_FULLSCREEN = 2;
  private int             animationType;
  private Context context;
  private AdController    loader;
  private InterstitialAdListener  listener;
  private Drawable        loadingBg;
  private int             loadingBgColor;
  SharedPreferences       prefs;
  /**
   * Volatile, so a write from the forwarder's onAdLoaded callback is visible to isAdLoaded and
   * show when they run on another thread.
   */
  private volatile boolean        loaded;
  /**
   * Becomes true on a successful show and is never reset, which is why any later loadAd throws.
   */
  private boolean         shown;
  
  public InterstitialAd(Context context)
  {
    this.shown = false;
    this.animationType = 0;
    this.loadingBg = null;
    this.loadingBgColor = -1;
    
    this.context = context;
    // Opens the "online_sp" preferences file as private to this app.
    this.prefs = this.context.getSharedPreferences("online_sp", Context.MODE_PRIVATE);
  }
  
  /**
   * Releases the controller and clears the loaded flag. It does not clear shown, so an instance
   * that was already shown still cannot load again.
   */
  public void destory()
  {
    if (this.loader != null)
    {
      this.loader.destroy();
      this.loader = null;
    }
    this.loaded = false;
  }
  
  public boolean isAdLoaded()
  {
    return this.loaded;
  }
  
  /**
   * Each call replaces any earlier controller, destroying it first. The listener and animation
   * type are set on the new controller before loadNativeAd, so later setAnimationType calls reach
   * only the next load.
   */
  public void loadAd()
  {
    if (this.shown) {
      throw new IllegalStateException(AdResources.getAlreadyShownMessage());
    }
    if (this.loader != null)
    {
      this.loader.destroy();
      this.loader = null;
    }
    this.loader = new AdController(this.context, 2806);
    this.loader.setListener(new AdEventForwarder());
    this.loader.setAnimationType(this.animationType);
    this.loader.loadNativeAd();
  }
  
  /**
   * Out-of-range values fall back to 2. For example, 5 or -1 both store 2, while 0, 1 and 2 are
   * kept as given.
   */
  public void setAnimationType(int animationType)
  {
    if ((animationType > -1) && (animationType < 3)) {
      this.animationType = animationType;
    } else {
      this.animationType = 2;
    }
  }
  
  public void setListener(InterstitialAdListener listener)
  {
    this.listener = listener;
  }
  
  public void setLoadingBg(Drawable drawable, int color)
  {
    this.loadingBg = drawable;
    this.loadingBgColor = color;
  }
  
  /**
   * Returns false and reports INTERNAL_ERROR when no ad has loaded, including after destory or
   * after an earlier show. On success it clears loaded, so a second show call fails the same way.
   */
  public boolean show(int viewType)
  {
    if (!this.loaded)
    {
      if (this.listener != null) {
        this.listener.onError(AdError.INTERNAL_ERROR);
      }
      return false;
    }
    this.loader.showCampaign(this.loadingBg, this.loadingBgColor, viewType);
    this.shown = true;
    this.loaded = false;
    return true;
  }
  /**
   * Renames the controller's events for the public listener: closed becomes onDismissed and shown
   * becomes onDisplayed. Only onAdLoaded changes state here, and it sets loaded before the
   * listener is called, so isAdLoaded is already true inside that callback.
   */
  class AdEventForwarder
    extends AdListener2
  {
    private AdEventForwarder() {}
    
    @Override
    public void onAdClicked()
    {
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onAdClicked();
      }
    }
    
    @Override
    public void onAdClosed()
    {
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onDismissed();
      }
    }
    
    @Override
    public void onAdFailed(AdError error)
    {
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onError(error);
      }
    }
    
    @Override
    public void onAdLoaded()
    {
      InterstitialAd.this.loaded = true;
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onAdLoaded();
      }
    }
    
    @Override
    public void onAdShown()
    {
      if (InterstitialAd.this.listener != null) {
        InterstitialAd.this.listener.onDisplayed();
      }
    }
  }
}
