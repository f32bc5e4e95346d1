package com.brinofen.langyi.utils.payneed.upomp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brinofen.rtmx.R;

/**
 * Hands the order message to the bank (银联) payment plugin, a separate app that pays it. Without
 * the plugin the attempt ends unpaid, and the screen says so.
 */
public class Star_Upomp_Pay {

	private static final String PLUGIN_PACKAGE = "com.unionpay.upomp.lthj.plugin.ui";

	public void start_upomp_pay(Activity activity, String xml) {
		Intent intent = new Intent().setClassName(PLUGIN_PACKAGE, PLUGIN_PACKAGE + ".MainActivity")
				.putExtra("xml", xml.getBytes()).putExtra("action_cmd", "cmd_pay_plugin");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(Upomp_Pay_Info.tag, "no payment plugin: " + e);
			Toast.makeText(activity, R.string.upomp_plugin_missing, Toast.LENGTH_SHORT).show();
		}
	}
}
