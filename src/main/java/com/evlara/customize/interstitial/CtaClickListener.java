/*
 * Sends a tap on the call-to-action button to the layout, which tells the listener and passes the
 * click on to the ad manager.
 */
package com.evlara.customize.interstitial;

import android.view.View;

class CtaClickListener
  implements View.OnClickListener
{
  final InterstitialAdLayout layout;
  
  CtaClickListener(InterstitialAdLayout layout)
  {
    this.layout = layout;
  }
  
  public void onClick(View view)
  {
    this.layout.onCtaClicked();
  }
}
