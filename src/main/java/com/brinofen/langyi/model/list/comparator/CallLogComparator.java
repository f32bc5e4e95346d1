package com.brinofen.langyi.model.list.comparator;

import com.brinofen.langyi.model.list.CallsListItem;

import java.util.Comparator;

/**
 * Orders the call log newest first; a missing or malformed call date counts as oldest.
 */
public class CallLogComparator implements Comparator<CallsListItem> {

	@Override
	public int compare(CallsListItem lhs, CallsListItem rhs) {
		long l = time(lhs);
		long r = time(rhs);
		return l < r ? 1 : (l > r ? -1 : 0);
	}

	private static long time(CallsListItem item) {
		try {
			return Long.parseLong(item.getCallDate());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
