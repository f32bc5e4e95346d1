package com.brinofen.langyi.ui.plugin.updater;

/**
 * Told by Updater when the server offers a newer client; the version is already stored.
 */
public interface CheckVersionUpdate {

	void onUpdateVersoin();
}
