package com.brinofen.langyi.ui.base.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.preference.CCPPreferences;
import com.brinofen.rtmx.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Base of the settings screens: a list built from the R.xml resource of
 * getPreferencesFromResourceId. A click first lets the row act (a checkbox flips and stores its
 * value, a dialog row opens its dialog), then hands the row to onPreferenceClick.
 */
public abstract class CCPPreference extends CASActivity implements AdapterView.OnItemClickListener {

	private PreferenceScreen mScreen;

	protected abstract int getPreferencesFromResourceId();

	protected abstract boolean onPreferenceClick(IPreferenceScreen screen, Preference preference);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreen = new PreferenceScreen(this);
		mScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(mScreen);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ccp_view_preference_list;
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {
	}

	public IPreferenceScreen getIPreferenceScreen() {
		return mScreen;
	}

	/**
	 * The file the checkbox rows store their values in, the same as CCPPreferences'.
	 */
	public SharedPreferences getSharedPreferences() {
		return CCPPreferences.getSharedPreferences();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Preference preference = mScreen.getItem(position);
		preference.onClick();
		onPreferenceClick(mScreen, preference);
		mScreen.notifyDataSetChanged();
	}

	/**
	 * The rows and the list adapter. XML elements are short class names of this package or full
	 * class names, built with their (Context, AttributeSet) constructor.
	 */
	private static class PreferenceScreen extends BaseAdapter implements IPreferenceScreen {

		private final Context mContext;
		private final ArrayList<Preference> mPreferences = new ArrayList<Preference>();

		PreferenceScreen(Context context) {
			mContext = context;
		}

		@Override
		public Preference getBasePreference(String key) {
			for (Preference preference : mPreferences) {
				if (key.equals(preference.getKey())) {
					return preference;
				}
			}
			return null;
		}

		@Override
		public void removeAll() {
			mPreferences.clear();
			notifyDataSetChanged();
		}

		@Override
		public void addPreferencesFromResource(int resId) {
			XmlResourceParser parser = mContext.getResources().getXml(resId);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			try {
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					if (type == XmlPullParser.START_TAG && parser.getDepth() > 1) {
						String name = parser.getName();
						Class<?> clazz = Class.forName(name.indexOf('.') < 0 ? Preference.class.getPackage().getName() + "." + name : name);
						mPreferences.add((Preference) clazz.getConstructor(Context.class, AttributeSet.class)
								.newInstance(mContext, attrs));
					}
				}
			} catch (Exception e) {
				throw new InflateException(parser.getPositionDescription() + ": " + e, e);
			} finally {
				parser.close();
			}
			notifyDataSetChanged();
		}

		@Override
		public boolean removePreference(Preference preference) {
			boolean removed = mPreferences.remove(preference);
			notifyDataSetChanged();
			return removed;
		}

		@Override
		public boolean removePreference(String key) {
			return removePreference(getBasePreference(key));
		}

		@Override
		public int getCount() {
			return mPreferences.size();
		}

		@Override
		public Preference getItem(int position) {
			return mPreferences.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).isEnabled() && getItem(position).isSelectable();
		}

		/**
		 * Rows differ in layout, so each one makes a fresh view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position).getView(null, parent);
		}
	}
}
