/*
 * Shows a dialog for one ScoredItem network, prefilled with the password ManagerActivity has
 * stored for that SSID. On connect it hands the SSID, the password and the security type to
 * WifiHelper. The entered password and a submitted flag are left in public static fields for other
 * code to read; WifiListFragment resets them before each dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.activity.ManagerActivity;

/**
 * Asks the password of a nearby hotspot (label = SSID, securityType = WifiHelper security type,
 * 0 open) and connects to it through WifiHelper. The last password given stays in the static
 * fields.
 */
public class WifiPasswordDialog {

	public static String password;
	public static boolean passwordSubmitted;

	public static String stripQuotes(String s) {
		return ManagerActivity.stripQuotes(s);
	}

	public static void showConnectDialog(final Context context, final ScoredItem hotspot) {
		final Dialog dialog = new Dialog(context, R.style.DialogTheme);
		dialog.setContentView(R.layout.dialog_wifi_password);
		((TextView) dialog.findViewById(R.id.tv_ssid)).setText("连接 " + stripQuotes(hotspot.label));
		final EditText passwordEdit = (EditText) dialog.findViewById(R.id.edt_password);
		passwordEdit.setText(ManagerActivity.getSavedPassword(context, hotspot.label));
		// For open networks the field is hidden, but its text, which may be a stored password, is
		// still passed to WifiHelper.
		passwordEdit.setVisibility(hotspot.securityType == 0 ? View.GONE : View.VISIBLE);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = passwordEdit.getText().toString();
				passwordSubmitted = true;
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (new WifiHelper(wifiManager).connect(hotspot.label, password, hotspot.securityType)) {
					ToastUtil.showToast(context, "正在连接，请稍候");
					// The password is stored only after WifiHelper accepts the connect request. On
					// failure the dialog stays open so the user can try again.
					ManagerActivity.savePassword(context, hotspot.label, password);
					dialog.dismiss();
				} else {
					ToastUtil.showToast(context, "连接失败");
				}
			}
		});
		dialog.show();
	}
}
