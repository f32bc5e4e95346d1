/*
 * Welcome view offering login and registration. The login text and the login hint both open
 * LoginUI, and the register button opens StartCASActivity with "login_type" 0. After
 * onInitialized, the source logo slides vertically to the destination logo's position. When the
 * slide ends, the source is hidden and the destination logo, icon row and registration row are
 * shown.
 */
package com.brinofen.langyi.ui.account;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.langyi.ui.StartCASActivity;
import com.brinofen.rtmx.R;

public class WelcomeSelectView extends WelcomeView {

    private TextView mLoginTv;
    private TextView mLoginHint;
    private Button mRegisterBtn;
    private ImageView mAppnameIv;
    private TextView mLanguageTv;
    /**
     * Context from construction, used to start the login and register activities.
     */
    private Context mContext;
    private ImageView mLogoIvSource;
    private ImageView mLogoIvDest;
    private LinearLayout mIconLayout;
    private LinearLayout mRegLayout;
    private TextView mHint1;
    private TextView mHint2;

    public WelcomeSelectView(Context context) {
        super(context);
        initWelcomeSelectView(context);
    }

    public WelcomeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWelcomeSelectView(context);
    }

    private void initWelcomeSelectView(Context context) {
        mContext = context;
        // The layout is inflated with this view as its root, so its children become children of
        // this view.
        View v = LayoutInflater.from(context).inflate(R.layout.welcome_select_ui, this);
        mLoginTv = (TextView) v.findViewById(R.id.welcome_login_tv);
        mLoginHint = (TextView) v.findViewById(R.id.welcome_login_hint);
        mRegisterBtn = (Button) v.findViewById(R.id.select_register_btn);
        mAppnameIv = (ImageView) v.findViewById(R.id.welcome_app_name_iv);
        mLogoIvSource = (ImageView) v.findViewById(R.id.welcome_logo_iv_source);
        mLogoIvDest = (ImageView) v.findViewById(R.id.welcome_logo_iv_dest);
        mIconLayout = (LinearLayout) v.findViewById(R.id.welcome_icon_ll);
        mRegLayout = (LinearLayout) v.findViewById(R.id.welcome_reg_ll);
        mHint1 = (TextView) v.findViewById(R.id.welcome_hint1);
        mHint2 = (TextView) v.findViewById(R.id.welcome_hint2);
        mLanguageTv = (TextView) v.findViewById(R.id.welcome_language_tv);
        // The language label is cleared at start.
        mLanguageTv.setText(null);
        mLoginTv.setOnClickListener(mClickListener);
        mLoginHint.setOnClickListener(mClickListener);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2reg = new Intent(mContext, StartCASActivity.class);
                intent2reg.putExtra("login_type", 0);
                mContext.startActivity(intent2reg);
            }
        });
    }

    private void init() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Shared by the login text and the login hint, so tapping either one opens LoginUI.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                Intent intent2Login = new Intent(mContext, LoginUI.class);
                mContext.startActivity(intent2Login);
        }
    };

    @Override
    public void onResume() {

    }

    @Override
    public void onInitialized() {
        // Posted to the icon layout so that screen positions are read after the views have been
        // laid out; read earlier, they could still be zero.
        mIconLayout.post(new Runnable() {

            @Override
            public void run() {
                final int[] locationDest = new int[2];
                mLogoIvDest.getLocationOnScreen(locationDest);
                final int[] locationSource = new int[2];
                mLogoIvSource.getLocationOnScreen(locationSource);
                // destLogo is the same view as mLogoIvSource; it is the one that moves.
                final ImageView destLogo = mLogoIvSource;
                // Only the vertical offset is used. A destination at y 300 and a source at y 800
                // give delta -500, so the logo slides 500 px up over 1700 ms.
                final float delta = locationDest[1] - locationSource[1];
                Animation translateAnimation = new TranslateAnimation(0, 0, 0, delta);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                translateAnimation.setDuration(1700);
                translateAnimation.setStartOffset(0);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A view animation moves only the drawing, so the view is laid out again
                        // by hand. Its left is kept and its top is set to the current top minus
                        // delta, after the animation is cleared.
                        int left = destLogo.getLeft();
                        int top = destLogo.getTop() - (int)delta;
                        int width = destLogo.getWidth();
                        int height = destLogo.getHeight();
                        destLogo.clearAnimation();
                        destLogo.layout(left, top, left + width, top + height);
                        // The moved source logo is then hidden, and the destination logo, icon row
                        // and registration row become visible.
                        mLogoIvSource.setVisibility(View.GONE);
                        mIconLayout.setVisibility(View.VISIBLE);
                        mLogoIvDest.setVisibility(View.VISIBLE);
                        mRegLayout.setVisibility(View.VISIBLE);
                    }
                });
                destLogo.startAnimation(translateAnimation);
            }
        });

    }
}
