package com.evlara.customize.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface NativeAdapter extends Releasable{
    /**
     * placement is a Bundle holding the placement ID under AdConstants.getPlacementIdKey().
     */
    void loadAd(Context context, AdCallback listener, Bundle placement, AdLoadOptions loadOptions, Bundle keywords);
    void setOnTouchListener(View.OnTouchListener onTouchListener);
    void registerView(View view);
    void bindMediaView();
}
