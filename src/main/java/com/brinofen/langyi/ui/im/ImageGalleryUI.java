package com.brinofen.langyi.ui.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.brinofen.langyi.core.io.FileAccessor;
import com.brinofen.langyi.core.platformtools.BitmapUtil;
import com.brinofen.langyi.core.platformtools.FileOperation;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.im.ImageMsgInfoEntry;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.rtmx.R;

/**
 * A chat image full size ("ccp@chatting_message", an ImageMsgInfoEntry): the full image, or the
 * thumbnail when that is all there is. A tap closes it.
 */
public class ImageGalleryUI extends CASActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.image_gallery;
	}

	@Override
	protected void onUpdateUI(Document data) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.image_gallery_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		ImageMsgInfoEntry entry = (ImageMsgInfoEntry) getIntent().getSerializableExtra("ccp@chatting_message");
		int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		Bitmap bitmap = entry == null ? null : decodeImage(entry.getBigImgPath(), screen);
		if (bitmap == null && entry != null) {
			bitmap = decodeImage(entry.getThumbImgPath(), screen);
		}
		if (bitmap == null) {
			ToastUtil.showMessage(R.string.image_gallery_failed);
			finish();
			return;
		}
		ImageView image = (ImageView) findViewById(R.id.image_gallery_image);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The chat image stored under this name in the image folder, scaled down by powers of two to
	 * about maxSide; null when there is none.
	 */
	static Bitmap decodeImage(String name, int maxSide) {
		String path = FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, name);
		return path == null ? null : BitmapUtil.decodeFile(path, maxSide);
	}
}
