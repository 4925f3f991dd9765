package com.evlara.customize.interstitial;

import android.animation.Animator;

/**
 * Finishes an exit animation by clearing animating and removing the views.
 */
class AnimationEndListener
  implements Animator.AnimatorListener
{
  final InterstitialAdLayout layout;
  
  AnimationEndListener(InterstitialAdLayout paramAdLayout)
  {
    this.layout = paramAdLayout;
  }
  
  /**
   * A cancelled exit animation still dismisses the ad, the same as a completed one.
   */
  public void onAnimationCancel(Animator paramAnimator)
  {
    this.layout.animating = false;
    this.layout.dismissView();
  }
  
  public void onAnimationEnd(Animator paramAnimator)
  {
    this.layout.animating = false;
    this.layout.dismissView();
  }
  
  public void onAnimationRepeat(Animator paramAnimator) {}
  
  public void onAnimationStart(Animator paramAnimator) {}
}
