/*
 * Joins a Wi-Fi network by SSID through the given WifiManager. connect switches Wi-Fi on if needed
 * and builds a WifiConfiguration for the security type with createConfiguration. It then drops any
 * saved network with the same quoted SSID, and adds and enables the new one. getSecurityType turns
 * a scan capabilities string into the 0, 1 or 2 codes that createConfiguration expects.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {

	private WifiManager wifiManager;

	public WifiHelper(WifiManager manager) {
		wifiManager = manager;
	}

	/**
	 * WEP is checked before WPA, so a string naming both gives 1; a string naming neither is
	 * treated as open and gives 0.
	 */
	public static int getSecurityType(String cap) {
		if (cap.contains("WEP")) {
			return 1;
		} else if (cap.contains("WPA")) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the result of the enable request, which may be true while the radio is still
	 * switching on.
	 */
	private boolean ensureWifiEnabled() {
		if (!wifiManager.isWifiEnabled()) {
			return wifiManager.setWifiEnabled(true);
		} else {
			return true;
		}
	}

	/**
	 * Saved SSIDs carry surrounding double quotes, so the plain name is quoted before comparing.
	 * Returns the first match, or null when none matches.
	 */
	private WifiConfiguration findConfiguredNetwork(String ssid) {
		WifiConfiguration config = null;
		List<WifiConfiguration> configList = wifiManager
				.getConfiguredNetworks();
		for (WifiConfiguration c : configList) {
			if (c.SSID.equals("\"" + ssid + "\"")) {
				config = c;
				break;
			}
		}
		return config;
	}

	/**
	 * A null context gives false without querying the connectivity service.
	 */
	public boolean isWifiConnected(Context context) {

		ConnectivityManager cm = null;
		if (context != null) {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} else {
			return false;
		}
	}

	public boolean connect(String ssid, String password, int securityType) {

		if (!ensureWifiEnabled())
			return false;

		// If Wi-Fi is still turning on after the enable request, the state is not yet ENABLED, and
		// connect returns false rather than waiting.
		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED)
			return false;

		WifiConfiguration config = createConfiguration(ssid, password,
				securityType);

		if (config == null) {
			return false;
		}

		// Any saved entry for the same SSID is removed first, so only the newly built
		// configuration stays saved for that name.
		WifiConfiguration tempConfig = findConfiguredNetwork(ssid);

		if (tempConfig != null) {
			wifiManager.removeNetwork(tempConfig.networkId);
		}

		int netId = wifiManager.addNetwork(config);

		// Passing false keeps the other saved networks enabled. The return value only says whether
		// the request was accepted, not that the link is up.
		return wifiManager.enableNetwork(netId, false);
	}

	/**
	 * Security codes follow getSecurityType: 0 is open, 1 is WEP with the password as key, and 2
	 * is a WPA pre-shared key. Any other code returns null, which connect treats as failure.
	 */
	public WifiConfiguration createConfiguration(String ssid, String password,
			int securityType) {
		WifiConfiguration config = new WifiConfiguration();
		// The sets are cleared so that only the bits set below for the chosen security type take
		// effect.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		config.SSID = "\"" + ssid + "\"";

		if (securityType == 0) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (securityType == 1) {
			// The password is the WEP key, quoted so it is taken as text.
			config.wepKeys[0] = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers
					.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		} else if (securityType == 2) {
			// Quoted so that the passphrase is read as text rather than as a hex key.
			config.preSharedKey = "\"" + password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms
					.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement
					.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers
					.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.status = WifiConfiguration.Status.ENABLED;
		} else {
			return null;
		}

		return config;
	}
}
