/*
 * Caches small contact avatars keyed by phone number and fills that cache from a background task.
 * load() starts a PhotoLoadTask for the first number given. The task first tries the state photo
 * for numbers that pass CheckUtil.checkMDN. Otherwise it reads the contact's photo blob from the
 * contacts provider, scales it to 50x50 and can round its corners. When neither works it caches a
 * gray placeholder. Callers read results through getPhoto, and the one registered
 * PhotoLoadCallBack hears of each successful load on the UI thread through onPostExecute.
 */
package com.brinofen.langyi.core.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brinofen.langyi.core.platformtools.BitmapUtil;
import com.brinofen.langyi.core.structure.SoftHashMap;
import com.brinofen.langyi.model.list.SimpleContact;
import com.brinofen.langyi.sqlite.UserSipInfoStorage;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.CheckUtil;
import com.brinofen.langyi.utils.Global;
import com.brinofen.langyi.utils.ImageUtil;
import com.brinofen.langyi.utils.plugin.ResourceHelper;

import java.io.IOException;

public class ContactPhotoLoader{

	public static interface PhotoLoadCallBack{
		public void onPhotoLoaded();
	}
	
	private PhotoLoadCallBack callBack;

	
	/**
	 * When true, loaded photos get rounded corners before they are cached: radius 4 for contact
	 * photos and 0 for state photos.
	 */
	private boolean round=false;
	/**
	 * 头像缓存，初始容量20<br>
	 * 使用软引用缓存，内存不足时头像可能被回收
	 */
	private SoftHashMap<String, Bitmap> photoCache=new SoftHashMap<String, Bitmap>(20);
	private Bitmap mDefaultBitmap=null;
	/**
	 * The task reads column index 1 ("data15") as the photo blob, so reordering this array breaks
	 * getBlob(1).
	 */
	public static final String[] projection=new String[]{"_id","data15"};

	private ContentResolver mResolver;
	/**
	 * The shared instance, created on the first getInstance() call with the context from
	 * CCPAppManager.
	 */
	public static ContactPhotoLoader mInstance;
	/**
	 * Returns null when nothing is cached for phone or the cached entry was reclaimed; load() must
	 * then run again.
	 */
	public Bitmap getPhoto(String phone){
		return photoCache.get(phone);
	}
	
	public static ContactPhotoLoader getInstance(){
		if(mInstance==null){
			mInstance=new ContactPhotoLoader();
		}
		return mInstance;
	}
	
	public void setPhotoLoadCallBack(PhotoLoadCallBack callBack){
		this.callBack=callBack;
	}
	/**
	 * 移除电话为phone的联系人的缓存头像
	 * @param phone
	 */
	public void removePhoto(String phone){
		photoCache.remove(phone);
	}
	
	
	/**
	 * 缓存/修改电话为phone的联系人头像
	 * @param phone
	 * @param photo
	 */
	public void putPhoto(String phone,Bitmap photo){
		// Null keys, null photos and recycled bitmaps are dropped, so no unusable bitmap is put in
		// the cache.
		if(phone==null||photo==null||photo.isRecycled()){
			return;
		}
		photoCache.put(phone, photo);
	}
	
	private void clearCache(){
		photoCache.clear();
	}
	
	private ContactPhotoLoader(){
		this(CCPAppManager.getContext(),null);
	}
	
	private ContactPhotoLoader(Context context,PhotoLoadCallBack callBack){
		mResolver=context.getContentResolver();
		this.callBack=callBack;
		try{
			// The default avatar is decoded once from assets at the current density; if opening
			// fails, mDefaultBitmap stays null and getDefaultAvatar returns null.
			mDefaultBitmap=BitmapUtil.decodeStream(CCPAppManager.getContext().getAssets().open("avatar/default_nor_avatar.png"),ResourceHelper.getDensity(null));
		}catch (IOException e) {
		}
	}
	
	/**
	 * 异步加载联系人头像，使用第一个号码
	 * @param phones
	 */
	public void load(String... phones){
		if(phones!=null){
			try {
				// Each call starts a new task; exceptions from scheduling it are logged and not
				// rethrown.
				new PhotoLoadTask().execute(phones);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class PhotoLoadTask extends AsyncTask<String, Void,Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try{
				//判断是否小小号码，如果是则读取其状态头像
				if(loadXPhoto(params[0])){
					return true;
				}
				// If this lookup yields null, getPhotoId throws, and the outer catch leads to the
				// gray placeholder.
				SimpleContact contact=Global.getCacheContact(params[0]);
				//代码走到这一步时，photoCache中引用的photo对象可能已经被GC回收了
				if(getPhoto(params[0])==null){
					long photoid=contact.getPhotoId();
					// A photo id of 0 means there is no photo row, and control falls through to
					// the placeholder.
					if(photoid!=0){
						Cursor cursor=null;
						try{
							// Selects the Data row whose _id equals the photo id; photoid is a
							// long, so only digits are concatenated into the selection.
							cursor=mResolver.query(ContactsContract.Data.CONTENT_URI, projection,"_id = "+photoid,null, null);
							if(cursor!=null&&cursor.moveToNext()){
								byte[] data =cursor.getBlob(1);
								if(data!=null){
									Bitmap original=BitmapFactory.decodeByteArray(data, 0, data.length);
									// Scales to 50x50 first and only then recycles the decoded
									// original, unless it was already 50x50 and came back as is.
									Bitmap newBitmap=Bitmap.createScaledBitmap(original, 50, 50, true);
									if(newBitmap!=original){
										original.recycle();
									}
									//创建圆角图片
									if(round){
										// Rounding returns a new bitmap, so the scaled one is
										// recycled and replaced.
										Bitmap temp=ImageUtil.getRoundCornerBitmap(newBitmap, 4);
										newBitmap.recycle();
										newBitmap=temp;
									}
									photoCache.put(params[0],newBitmap);
									return true;
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(cursor!=null)
								cursor.close();
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Each path that did not return true ends here, caching the placeholder under the
			// number and returning false, so no callback fires.
			photoCache.put(params[0], Global.getCacheBitmap("icon_touxiang_persion_gray"));
			return false;
		}
		
		private boolean loadXPhoto(String phone){
			if(CheckUtil.checkMDN(phone)){
				Bitmap photo = UserSipInfoStorage.getInstance().loadContactStatePhoto(phone);
				if(photo!=null){
					Bitmap temp = Bitmap.createScaledBitmap(photo, 50, 50, true);
					if(temp!=photo){
						photo.recycle();
					}
					if(round){
						Bitmap temp1 = ImageUtil.getRoundCornerBitmap(temp, 0);
						temp.recycle();
						temp = temp1;
					}
					photoCache.put(phone, temp);
					return true;
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Only a true result notifies the callback.
			if(result&&callBack!=null){
				callBack.onPhotoLoaded();
			}
		}
		
	}
	
	public Bitmap getDefaultAvatar(){
		return mDefaultBitmap;
	}
}
