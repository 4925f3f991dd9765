/*
 * Contract for an interstitial view: set the animation, build with load, then show, check
 * isDisplayed and close.
 */
package com.evlara.customize.interstitial;

public abstract interface InterstitialView
{
  public abstract boolean close();
  
  public abstract boolean isDisplayed();
  
  public abstract void load();
  
  public abstract void setAnimation(int animationType);
  
  public abstract void show();
}
