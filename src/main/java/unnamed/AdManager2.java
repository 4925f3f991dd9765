/*
 * Holds one app-wide ContentAd reference: callers register an ad through the lazily created
 * instance and later release it with destroyAd.
 */
package unnamed;

import com.evlara.customize.ContentAd;

public class AdManager2 {

    private ContentAd contentAd;
    private static AdManager2 instance;

    public static AdManager2 getInstance() {
        if(instance == null){
            instance = new AdManager2();
        }
        return instance;
    }

    /**
     * The screen's current content ad, which destroyAd releases.
     */
    public void setContentAd(ContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public void destroyAd() {
        // Before any ad is set, this does nothing.
        if(contentAd!=null){
            contentAd.destory();
        }
    }

}
