package com.brinofen.langyi.ui.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the first-start views LauncherUI shows as its content. LauncherUI calls onInitialized
 * once the view is shown and passes its own resume and pause on.
 */
public abstract class WelcomeView extends FrameLayout {

	public WelcomeView(Context context) {
		super(context);
	}

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onInitialized();
}
