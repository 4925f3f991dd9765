package unnamed;

import java.util.List;

/**
 * Rotates ads by their order (AppEntry.sortWeight): the next ad is the one with the smallest order
 * above the last shown order, and after the highest it starts again at the lowest. The caller
 * stores the chosen ad's sortWeight as the new last order.
 */
public class AdSelector {

	public static AppEntry selectAd(List<AppEntry> ads, int lastOrder) {
		if (ads == null || ads.isEmpty()) {
			return null;
		}
		AppEntry next = null;
		AppEntry lowest = null;
		for (AppEntry ad : ads) {
			if (lowest == null || order(ad) < order(lowest)) {
				lowest = ad;
			}
			if (order(ad) > lastOrder && (next == null || order(ad) < order(next))) {
				next = ad;
			}
		}
		return next != null ? next : lowest;
	}

	public static AppEntry selectByOrder(List<AppEntry> ads, int lastOrder) {
		return selectAd(ads, lastOrder);
	}

	/** An ad without an order counts as order 0. */
	private static int order(AppEntry ad) {
		return ad.sortWeight == null ? 0 : ad.sortWeight;
	}
}
