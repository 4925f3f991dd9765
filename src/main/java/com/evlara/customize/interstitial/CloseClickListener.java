/*
 * Sends a tap on the interstitial's close button to the layout's close, which hides the button and
 * plays any exit animation.
 */
package com.evlara.customize.interstitial;

import android.view.View;

class CloseClickListener
  implements View.OnClickListener
{
  final InterstitialAdLayout layout;
  
  CloseClickListener(InterstitialAdLayout layout)
  {
    this.layout = layout;
  }
  
  public void onClick(View view)
  {
    this.layout.close();
  }
}
