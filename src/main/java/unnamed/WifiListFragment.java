/*
 * Lists nearby Wi-Fi networks. Each resume registers for scan-result broadcasts, starts a scan and
 * rebuilds the list from the scan results; each pause unregisters. Rows are merged per SSID into
 * ScoredItem entries, which are shared with the WifiSignalAdapter. Tapping a row clears the
 * password dialog's static result fields and opens WifiPasswordDialog for that network.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivinex.wifiplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby Wi-Fi list: one row per SSID with its signal and whether it is open (a tap asks the
 * password and connects). With the argument "showback" = 1, or after showBackButton, it shows a
 * back row that leaves the hosting screen.
 */
public class WifiListFragment extends Fragment {

	private WifiManager wifiManager;
	/**
	 * This is the same list object the adapter holds, so refresh edits it in place instead of
	 * replacing it.
	 */
	private List<ScoredItem> wifiItems = new ArrayList<ScoredItem>();
	private WifiSignalAdapter adapter;
	private View backView;
	private TextView emptyText;
	private boolean showBack;

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wifi_list, container, false);
		wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		backView = view.findViewById(R.id.layout_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The argument and showBackButton both set showBack. Whichever comes first, the row is
		// shown once the view is built.
		if (getArguments() != null && getArguments().getInt("showback") == 1) {
			showBack = true;
		}
		backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
		ListView listView = (ListView) view.findViewById(R.id.lv_wifi);
		adapter = new WifiSignalAdapter(getActivity(), wifiItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clears the previous dialog's answer, so code reading these fields sees only this
				// connection attempt.
				WifiPasswordDialog.passwordSubmitted = false;
				WifiPasswordDialog.password = null;
				WifiPasswordDialog.showConnectDialog(getActivity(), wifiItems.get(position));
			}
		});
		return view;
	}

	/**
	 * Shows the back row; before the view exists it is shown as soon as the view is made.
	 */
	public void showBackButton() {
		showBack = true;
		if (backView != null) {
			backView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// refresh also runs right away with whatever results the system already holds. The
		// receiver rebuilds the list again when the new scan finishes.
		wifiManager.startScan();
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so each resume and pause registers and
		// unregisters once.
		getActivity().unregisterReceiver(scanReceiver);
	}

	/**
	 * One row per SSID, the strongest signal kept, strongest first.
	 */
	private void refresh() {
		wifiItems.clear();
		// With Wi-Fi off, the list ends up empty and the empty text is shown.
		List<ScanResult> results = wifiManager.isWifiEnabled() ? wifiManager.getScanResults() : null;
		if (results != null) {
			for (ScanResult result : results) {
				// Hidden networks report an empty SSID and get no row.
				if (result.SSID == null || result.SSID.equals("")) {
					continue;
				}
				ScoredItem item = null;
				for (ScoredItem known : wifiItems) {
					if (known.label.equals(result.SSID)) {
						item = known;
					}
				}
				// Maps the dBm level onto 0 to 100. Two access points named Home at 40 and 72 give
				// one Home row, since the row keeps the higher value.
				int percent = WifiManager.calculateSignalLevel(result.level, 101);
				if (item == null) {
					item = new ScoredItem();
					item.label = result.SSID;
					// The security type comes from the first access point seen with this SSID.
					item.securityType = WifiHelper.getSecurityType(result.capabilities == null ? "" : result.capabilities);
					wifiItems.add(item);
				}
				item.score = Math.max(item.score, percent);
			}
		}
		// Ordered by ScoredItem's own compareTo.
		java.util.Collections.sort(wifiItems);
		adapter.notifyDataSetChanged();
		emptyText.setVisibility(wifiItems.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
