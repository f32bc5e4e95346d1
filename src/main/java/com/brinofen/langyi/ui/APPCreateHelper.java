package com.brinofen.langyi.ui;

/**
 * Builds the first window of LauncherUI. With a stored mobile number LauncherUI builds its tabs on
 * resume; without one this shows the welcome choice.
 */
public class APPCreateHelper {

	private static APPCreateHelper sHelper;

	public static APPCreateHelper getHelper() {
		if (sHelper == null) {
			sHelper = new APPCreateHelper();
		}
		return sHelper;
	}

	public void initWindow(LauncherUI launcherUI) {
		// onInit puts WelcomeSelectView up only when no mobile number is stored.
		launcherUI.onInit();
	}
}
