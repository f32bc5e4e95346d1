package com.brinofen.langyi.ui.plugin.chat;

import android.content.Context;

import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.LogUtil;

/**
 * Reacts to the enterprise administrator's system messages: the enterprise directory changed, so it
 * is downloaded again (HSCoreService, then ACTION_ENTERPRISE_INIT).
 */
public class EnterpriseHelper {

	private static EnterpriseHelper sInstance;

	public static synchronized EnterpriseHelper getInstance() {
		if (sInstance == null) {
			sInstance = new EnterpriseHelper();
		}
		return sInstance;
	}

	public void updateEnterpriseUserAgent(Context ctx, String userData) {
		LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseHelper.class), "enterprise message " + userData);
		CCPAppManager.startEnterpriseInit(ctx);
	}
}
