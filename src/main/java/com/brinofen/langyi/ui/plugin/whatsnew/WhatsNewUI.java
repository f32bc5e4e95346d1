/*
 * Two string arrays are paired by index, giving one centred TextView per page. The pager builds
 * each view when it asks for the page and removes it when the page is dropped. A page-change
 * listener shows the button on the last page only. The page count comes from titles alone, so
 * texts needs at least as many entries as titles.
 */
package com.brinofen.langyi.ui.plugin.whatsnew;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.rtmx.R;

/**
 * The feature pages, swiped through; the button on the last page goes back. A new user
 * ("new_user", from LauncherUI on first use) is asked to start, the about screen's user to go back.
 */
public class WhatsNewUI extends CASActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.whats_new;
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleView();
		final String[] titles = getResources().getStringArray(R.array.whatsnew_titles);
		final String[] texts = getResources().getStringArray(R.array.whatsnew_texts);
		final Button done = (Button) findViewById(R.id.whatsnew_done);
		// A missing extra reads as false, which shows the back label.
		done.setText(getIntent().getBooleanExtra("new_user", false) ? R.string.whatsnew_start : R.string.whatsnew_back);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both labels only finish the screen; what comes next depends on whoever started
				// it.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.whatsnew_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so identity is the
				// whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(WhatsNewUI.this);
				page.setGravity(Gravity.CENTER);
				// setPadding takes pixels, while setTextSize(18) is in sp.
				page.setPadding(48, 48, 48, 48);
				page.setTextSize(18);
				page.setText(titles[position] + "\n\n" + texts[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// This runs only when a page is selected, so before the first swipe the button
				// keeps its visibility from the layout. With 4 titles, only position 3 makes the
				// button visible.
				done.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
}
