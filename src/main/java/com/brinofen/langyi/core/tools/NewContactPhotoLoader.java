/*
 * Loads contact photos on AsyncTask threads into a soft-reference cache keyed by contact id, and
 * calls a callback after each successful load. load starts a task that first looks for a stored
 * status photo for any of the contact's phone numbers that pass CheckUtil.checkMDN. Failing that,
 * it reads the photo blob from the contacts provider's data row. Either result is scaled to 50x50,
 * optionally rounded and cached. Callers read the cached bitmap through getPhoto once
 * onPhotoLoaded fires.
 */
package com.brinofen.langyi.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import com.brinofen.langyi.core.structure.SoftHashMap;
import com.brinofen.langyi.model.contact.Phone;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.ImageUtil;

import java.util.List;

public class NewContactPhotoLoader {
	private SoftHashMap<Long, Bitmap> photoCache;
	private boolean round = false;
	private ContentResolver mResolver;
	/**
	 * Column 1, data15, is read as the photo blob of the data row.
	 */
	public final static String[] projection = new String[] { BaseColumns._ID, "data15" };
	private PhotoLoadCallBack callBack;

	public NewContactPhotoLoader(Context mContext, PhotoLoadCallBack callBack) {
		photoCache = new SoftHashMap<Long, Bitmap>(12);
		mResolver = mContext.getContentResolver();
		this.callBack = callBack;
	}

	public Bitmap getPhoto(Long id) {
		return photoCache.get(id);
	}

	public void removePhoto(Long id) {
		photoCache.remove(id);
	}

	public void clearCache() {
		photoCache.clear();
	}

	public void load(SimpleContact mContact) {
		if (mContact != null) {
			try {
				PhotoLoadTask task = new PhotoLoadTask();
				task.execute(mContact);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PhotoLoadTask extends AsyncTask<SimpleContact, Void, Boolean> {

		@Override
		protected Boolean doInBackground(SimpleContact... contacts) {
			try {
				SimpleContact mContact = contacts[0];
				if (loadXPhoto(mContact)) {
					return true;
				}
				final long id = mContact.getId();
				Bitmap photo = getPhoto(id);
				if (photo == null) {
					long photoID = mContact.getPhotoId();
					if (photoID != 0) {
						Cursor cursor = null;
						try {
							// The contact's photo id is matched against the _ID column of the
							// provider's data table, and at most the first row is used.
							cursor = mResolver.query(ContactsContract.Data.CONTENT_URI, projection, BaseColumns._ID + " = " + photoID, null, null);
							if (cursor != null && cursor.moveToNext()) {
								byte[] photoData = cursor.getBlob(1);
								if (photoData != null) {
									Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
									Bitmap zoom = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
									// A 50x50 photo comes back as the same bitmap.
									if (zoom != bitmap) {
										bitmap.recycle();
									}
									bitmap = zoom;
									if (round) {
										zoom = ImageUtil.getRoundCornerBitmap(bitmap, 4);
										bitmap.recycle();
										bitmap = zoom;
									}
									if (bitmap != null && !bitmap.isRecycled()) {
										photoCache.put(id, bitmap);
									}
									return true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Takes the first phone number that passes checkMDN and has a stored photo. That photo
		 * replaces any cached entry for the contact, even one loaded earlier.
		 */
		private boolean loadXPhoto(SimpleContact mContact) {
			long id = mContact.getId();
			List<Phone> phones = mContact.getPhoneList();
			if (phones != null && phones.size() > 0) {
				for (Phone phone : phones) {
					if(CheckUtil.checkMDN(phone.getPhoneNum())) {
						Bitmap photo = UserSipInfoStorage.getInstance().loadContactStatePhoto(phone.getPhoneNum());
						if (photo != null) {
							Bitmap bitmap = Bitmap.createScaledBitmap(photo, 50, 50, true);
							// A photo already 50x50 comes back as the same bitmap and must not be
							// recycled.
							if (bitmap != photo) {
								photo.recycle();
							}
							if (round) {
								Bitmap zoom = ImageUtil.getRoundCornerBitmap(bitmap, 4);
								bitmap.recycle();
								bitmap = zoom;
							}
							photoCache.put(id, bitmap);
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result, including one caused by a caught exception, never reaches the
			// callback.
			if (result) {
				callBack.onPhotoLoaded();
			}
		}
	}

	public interface PhotoLoadCallBack {
		public void onPhotoLoaded();
	}
}
