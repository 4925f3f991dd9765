package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's saved Wi-Fi configurations and the current connection; connectToSaved rejoins one
 * of the saved networks by its index in getSavedConfigs.
 */
public class WifiConnector {

	private WifiManager wifiManager;
	private List<WifiConfiguration> savedConfigs = new ArrayList<WifiConfiguration>();

	public WifiConnector(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Reads the saved configurations again; getSavedConfigs returns what the last load found.
	 */
	public void load() {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		savedConfigs = configs != null ? configs : new ArrayList<WifiConfiguration>();
	}

	public List<WifiConfiguration> getSavedConfigs() {
		return savedConfigs;
	}

	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	public boolean connectToSaved(int index) {
		if (index < 0 || index >= savedConfigs.size()) {
			return false;
		}
		return wifiManager.enableNetwork(savedConfigs.get(index).networkId, true);
	}
}
