/*
 * Shows a two-item popup menu through a CCPSubMenuHelper. The create listener adds the items and
 * the select listener turns the chosen item id into a MobileInputUI launch. show() is called only
 * after both listeners are set.
 */
package com.brinofen.langyi.ui.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.brinofen.langyi.ui.account.mobile.MobileInputUI;
import com.brinofen.langyi.ui.plugin.menu.ActionMenu;
import com.brinofen.rtmx.R;

/**
 * 自定义列表菜单. 
 */
public class CCPListMenuFactory {
	
	/**
	 * 菜单入口
	 * @param context
	 */
	public static void showListMenu(final Context context){
		final CCPSubMenuHelper menuHelper = new CCPSubMenuHelper(context);
		
		//创建菜单
		menuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
			
			@Override
			public void OnCreateActionMenu(ActionMenu menu) {
				menu.add(1, R.string.reg_forgetpwd_ccp);
				menu.add(2, R.string.reg_forgetpwd_bymobile);
			}
			
		});
		
		//响应菜单item
		menuHelper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
			
			@Override
			public void OnActionMenuSelected(MenuItem item, int position) {
				Intent intent = new Intent(context, MobileInputUI.class);
				// Item ids, not positions, pick the purpose: id 1 sends purpose 2, id 2 sends
				// purpose 1, and any other id starts nothing.
				switch (item.getItemId()) {
				case 1:
					intent.putExtra("mobile_input_purpose", 2);
					context.startActivity(intent);
					break;
					
				case 2:
					intent.putExtra("mobile_input_purpose", 1);
					context.startActivity(intent);
					break;

				default:
					break;
				}
			}
			
		});
		
		menuHelper.show();
	}
	
}
