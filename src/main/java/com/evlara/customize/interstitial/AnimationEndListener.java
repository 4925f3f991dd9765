/*
 * Listens to the exit animation that InterstitialAdLayout.close starts. Ending and cancelling both
 * clear the layout's animating flag and then dismiss the view. Repeat and start events are
 * ignored.
 */
package com.evlara.customize.interstitial;

import android.animation.Animator;

class AnimationEndListener
  implements Animator.AnimatorListener
{
  final InterstitialAdLayout layout;
  
  AnimationEndListener(InterstitialAdLayout layout)
  {
    this.layout = layout;
  }
  
  public void onAnimationCancel(Animator animation)
  {
    this.layout.animating = false;
    this.layout.dismissView();
  }
  
  public void onAnimationEnd(Animator animation)
  {
    this.layout.animating = false;
    this.layout.dismissView();
  }
  
  public void onAnimationRepeat(Animator animation) {}
  
  public void onAnimationStart(Animator animation) {}
}
