package com.brinofen.langyi.ui.plugin.applet;

/**
 * Listener that ContactsListArchAdapter keeps for changes of its member grid; the adapter calls
 * nothing on it.
 */
public interface OnContactArchDataChangeListener {
}
