package com.brinofen.langyi.ui.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact list's letter index: an up arrow for the top of the list, A to Z, and "#" for the
 * rest.
 */
public class AlphabetScrollBar extends VerticalScrollBar {

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLetters = new String[] { "\u2191", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
				"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	}
}
