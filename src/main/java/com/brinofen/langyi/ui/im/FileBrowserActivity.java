/*
 * Lets the user walk the external storage folders and pick one file, whose absolute path is
 * returned to the caller. showFolder rebuilds the listing and stores it in mFolder and mFiles.
 * onItemClick reads mFiles by list position, so the array and the adapter rows must stay in the
 * same order. The back key climbs through getParentFile until mRoot is reached, while the
 * action-bar back item closes the screen at once and sets no result.
 */
package com.brinofen.langyi.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.rtmx.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Walks the storage card to pick a file: a folder opens, a file comes back as EXTRA_FILE_PATH with
 * RESULT_OK. Back goes up a folder, and from the top closes the screen.
 */
public class FileBrowserActivity extends CASActivity implements AdapterView.OnItemClickListener {

	/**
	 * The caller reads the chosen file's absolute path from the result Intent under this key.
	 */
	public static final String EXTRA_FILE_PATH = "com.brinofen.langyi.file_path";

	private File mRoot;
	private File mFolder;
	/**
	 * Sorted in the same order as the adapter rows, so a row position indexes this array directly.
	 */
	private File[] mFiles;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.file_browser;
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		ListView list = (ListView) findViewById(R.id.file_browser_list);
		list.setEmptyView(findViewById(R.id.file_browser_empty));
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// Both the starting folder and the stop point for the back key.
		mRoot = Environment.getExternalStorageDirectory();
		showFolder(mRoot);
	}

	/** Folders first, then files, each by name. */
	private void showFolder(File folder) {
		mFolder = folder;
		File[] files = folder.listFiles();
		// listFiles returns null for an unreadable folder or a non-directory, and an empty array
		// then leaves the list empty so the empty view shows.
		mFiles = files == null ? new File[0] : files;
		Arrays.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					// For example, a folder "zeta" and a file "alpha" give the folder first; only
					// entries of the same kind are compared by name, case ignored.
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		mAdapter.clear();
		for (File file : mFiles) {
			// A folder gets the separator appended, e.g. "DCIM/", so it can be told apart from a
			// file.
			mAdapter.add(file.isDirectory() ? file.getName() + File.separator : file.getName());
		}
		setActionBarTitle(folder.equals(mRoot) ? getString(R.string.file_browser_title) : folder.getName());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mFiles[position];
		if (file.isDirectory()) {
			showFolder(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, file.getAbsolutePath()));
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// File.equals compares paths, so at the root the key falls through to the default
		// handling, which closes the screen with no result.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mFolder.equals(mRoot)) {
			showFolder(mFolder.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
