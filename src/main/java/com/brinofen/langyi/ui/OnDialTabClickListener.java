/*
 * Declares one callback receiving the index of a tapped tab.
 */
package com.brinofen.langyi.ui;

public interface OnDialTabClickListener {
	public void onTabClick(int tabIndex);
}
