/*
 * Hosts one PublicGroupsFragment, chosen by the index passed in the intent, and sets the screen
 * title from that same index. Index 0 shows the group_tab_selft title, and any other value shows
 * popu_group_list. The back item finishes the activity. A "more" item toggles a PlusSubMenuHelper
 * popup.
 */
package com.brinofen.langyi.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.plugin.PlusSubMenuHelper;
import com.brinofen.rtmx.R;

/**
 * 群模块集合UI
 *
 */
public class GroupActivity extends CASActivity implements View.OnClickListener{ 
	/**
	 * Stays 0 when the intent has no index extra, which gives the group_tab_selft title.
	 */
	private int mIndex;
	private PlusSubMenuHelper mPlusSubMenuHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handleIntent(getIntent());
		
		FragmentManager fm = getSupportFragmentManager();
		
		// The fragment is added only when the container is empty, so a fragment restored after
		// recreation is not added a second time.
		if (fm.findFragmentById(R.id.group_container) == null) {
			PublicGroupsFragment list = PublicGroupsFragment.newInstance(mIndex);  
		    fm.beginTransaction().add(R.id.group_container, list).commit();  
		}
		
		if(mIndex == 0){
			setActionBarTitle(R.string.group_tab_selft);
		}else{
			setActionBarTitle(R.string.popu_group_list);
		}
		
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });
        
        mPlusSubMenuHelper = new PlusSubMenuHelper(this);
        setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.groups_more, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	controlPlusSubMenu();
                return true;
            }
        });
		
	}
	
	/**
	 * Each tap toggles the popup: it is dismissed if showing, and otherwise any dismiss listener
	 * is cleared and it is shown.
	 */
	protected void controlPlusSubMenu() {
        if (mPlusSubMenuHelper != null) {
            if (mPlusSubMenuHelper.isShowing()) {
                mPlusSubMenuHelper.dismiss();
            } else {
            	mPlusSubMenuHelper.setOnDismissListener(null);
            	mPlusSubMenuHelper.tryShow();
            }
        }
    }
	
	private void handleIntent(Intent intent){
		if(intent.hasExtra("com.brinofen.langyi.GROUP_INDEX")){
			mIndex = intent.getIntExtra("com.brinofen.langyi.GROUP_INDEX", 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	

	@Override
	protected void onUpdateUI(Document _Doc) throws Exception {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.groupui_activity_container;
	}

}
