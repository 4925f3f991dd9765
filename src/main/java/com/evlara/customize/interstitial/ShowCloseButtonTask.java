/*
 * Posted by show to run on the main looper 3000 ms later. It adds the close button to the ad
 * container, fades it in when a root still exists, and records the impression.
 */
package com.evlara.customize.interstitial;

import android.os.Build;

import com.evlara.customize.core.util.AnimationHelper;

class ShowCloseButtonTask
  implements Runnable
{
  final InterstitialAdLayout layout;
  
  ShowCloseButtonTask(InterstitialAdLayout layout)
  {
    this.layout = layout;
  }
  
  public void run()
  {
    // Once dismissView has run, the container is null, so a late run does nothing and records no
    // impression.
    if ((this.layout.adContainer != null) && (this.layout.closeButton != null))
    {
      this.layout.adContainer.addView(this.layout.closeButton);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        try
        {
          if (this.layout.root != null) {
            AnimationHelper.fadeIn(this.layout.context, this.layout.closeButton, 500L);
          }
        }
        catch (Throwable t)
        {
          // A failed fade-in is only printed, and the impression is still recorded.
          t.printStackTrace();
        }
      }
      this.layout.trackImpression();
    }
  }
}
