/*
 * Contact search screen that only supplies the search_contact layout through getLayoutId; it adds
 * nothing to onCreate and handles no document updates.
 */
package com.brinofen.langyi.ui.contact;

import android.os.Bundle;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.rtmx.R;

public class ContactSearchUI extends CASActivity {

	/* (non-Javadoc)
	 * @see com.brinofen.langyi.ui.CASActivity#onUpdateUI(com.brinofen.langyi.model.Document)
	 */
	@Override
	protected void onUpdateUI(Document document) throws Exception {
	
	}

	/* (non-Javadoc)
	 * @see com.brinofen.langyi.ui.CASActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.search_contact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	 
}
