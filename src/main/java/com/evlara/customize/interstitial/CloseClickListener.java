package com.evlara.customize.interstitial;

import android.view.View;

/**
 * Routes close button clicks to the layout's close method.
 */
class CloseClickListener
  implements View.OnClickListener
{
  final InterstitialAdLayout layout;
  
  CloseClickListener(InterstitialAdLayout paramAdLayout)
  {
    this.layout = paramAdLayout;
  }
  
  public void onClick(View paramView)
  {
    this.layout.close();
  }
}
