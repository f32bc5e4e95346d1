/*
 * A preference row whose content area shows a head image, or shows a tip text when no image tag is
 * set. onCreateView replaces the content area with one of two layouts, chosen by mMoreTab, and
 * caches the image, tip and mask views. onBindView fills any of those fields that are still null,
 * attaches the click listener to the mask view, loads a pending tag through CCPImageFactory and
 * switches visibility. setHeadImageTag can be called before or after a view exists. With a view it
 * loads the image at once, and it also keeps the tag in mTag so the next bind loads it again and
 * then clears it.
 */
package com.brinofen.langyi.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.langyi.ui.base.preference.Preference;
import com.brinofen.langyi.ui.tools.CCPImageFactory;
import com.brinofen.rtmx.R;

public class HeadImgNewPreference extends Preference {

    private TextView mHeadIconTips;
    private ImageView mImageView;
    private Bitmap mBitmap;
    private View mMaskHeadIcon;
    /**
     * Minimum row height in pixels. The value -1 keeps the layout's own height, and onBindView
     * applies any other value.
     */
    private int height;
    /**
     * True once a non-null tag has been set. On bind it decides whether the mask or the tip is
     * visible.
     */
    private boolean mHasHeaderIcon;
    /**
     * Tag still to be loaded on the next bind. onBindView clears it after loading.
     */
    private CharSequence mTag;
    private View.OnClickListener mListener;
    private boolean mMoreTab;

    public HeadImgNewPreference(Context context) {
        this(context, null);
    }

    public HeadImgNewPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadImgNewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeadImgNewPreference();
    }

    private void initHeadImgNewPreference() {
        height = -1;
        mMoreTab = false;
        mHasHeaderIcon = false;
        setLayoutResource(R.layout.ccp_preference);
    }

    public void setHeadImageTag(final CharSequence str) {
        // Cleared first so that a null argument leaves no stale tag for the next bind.
        mTag = null;
        if (mImageView != null) {
            // A null tag reaches CCPImageFactory as an empty string rather than as null.
            CCPImageFactory.getImage(mImageView, str == null ? "" : str.toString());
        }
        if (str == null) {
            mHasHeaderIcon = false;
        } else {
            mHasHeaderIcon = true;
            mTag = str;
        }
    }

    public void setOnHeadImgNewPreferenceClickListener(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Each view is looked up only when onCreateView has not already cached it.
        if (mImageView == null) {
            mImageView = (ImageView) view.findViewById(R.id.image_headimg);
        }
        if (mHeadIconTips == null) {
            mHeadIconTips = (TextView) view.findViewById(R.id.no_header_icon_tip);
        }
        if (mMaskHeadIcon == null) {
            mMaskHeadIcon = view.findViewById(R.id.mask_header_icon);
        }
        if (mListener != null) {
            mMaskHeadIcon.setOnClickListener(mListener);
        }
        // Loads the tag kept by setHeadImageTag now that the image view exists. It is then dropped
        // so later binds do not load it again.
        if (mTag != null) {
            CCPImageFactory.getImage(mImageView, mTag.toString());
            mTag = null;
        }
        // Exactly one of mask and tip is shown. For example, after setHeadImageTag(null) the tip
        // is visible and the mask is gone.
        if (!mHasHeaderIcon) {
            mMaskHeadIcon.setVisibility(View.GONE);
            mHeadIconTips.setVisibility(View.VISIBLE);
        } else {
            mMaskHeadIcon.setVisibility(View.VISIBLE);
            mHeadIconTips.setVisibility(View.GONE);
        }
        RelativeLayout preferenceLayout = (RelativeLayout) view.findViewById(R.id.ccp_preference_ll_id);
        if (height != -1) {
            preferenceLayout.setMinimumHeight(height);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.content);
        // The default content is removed so that only the chosen head-image layout fills the area.
        viewGroup.removeAllViews();

        if(mMoreTab) {
            View.inflate(getContext(), R.layout.more_tab_personal_info, viewGroup);
        }else{
            View.inflate(getContext(), R.layout.ccp_preference_content_headimg_new, viewGroup);
        }
        // Views are cached again from the newly created row, so later binds and setHeadImageTag
        // use this row's widgets.
        mImageView = (ImageView) view.findViewById(R.id.image_headimg);
        mHeadIconTips = (TextView) view.findViewById(R.id.no_header_icon_tip);
        mMaskHeadIcon = view.findViewById(R.id.mask_header_icon);
        return view;
    }
}
