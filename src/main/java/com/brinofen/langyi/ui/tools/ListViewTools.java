package com.brinofen.langyi.ui.tools;

import android.widget.ListView;

public class ListViewTools {

	/**
	 * Brings the list back to its first row.
	 */
	public static void requestListViewToTop(ListView listView) {
		listView.setSelection(0);
	}
}
