/*
 * Builds a dialog whose content is assembled in code when it is first created: a vertical
 * container with a fixed header row of two drawables, then either a caller-supplied custom view or
 * a gray text message. Callers configure it through the setters, and initViews reads those fields
 * once from onCreate, so changes made after the dialog is first shown do not alter its layout or
 * window. Window size, position, full-screen mode and cancelability are applied to the window
 * attributes in the same pass. Subclasses supply their content through setCustomView in their
 * constructor.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.duoku.platform.single.R;

public abstract class BaseDialog extends Dialog {

    /**
     * When true, initViews sets the window to MATCH_PARENT in both directions, overriding mWidth
     * and mHeight.
     */
    private boolean mFullScreen;

    /**
     * Window offsets in pixels; applied only when greater than zero, so 0 keeps the window's
     * default position.
     */
    private int mX;

    private int mY;

    /**
     * Window size in pixels; like the offsets, only positive values replace the window's own width
     * and height.
     */
    private int mWidth;

    private int mHeight;

    /**
     * Drives both back-key cancel and touch-outside cancel in initViews; defaults to false, so the
     * dialog cannot be dismissed by the user unless this is set.
     */
    private boolean mCancel;

    private boolean mHasTitle = true;

    private String mTitle;

    private String mMessage;

    /**
     * When non-null this view replaces the default message text in the content area.
     */
    private View mCustomView;

    private Context mContext;

    private int mTitleIcon = 0;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        mContext = context;
    }

    public int convertDpToPx(float dpValue) {
        // Scale is densityDpi over the 160 dpi baseline; e.g. at 480 dpi the scale is 3, so 400 dp
        // gives 1200 px.
        float scale = getContext().getResources().getDisplayMetrics().densityDpi/ 160.0f;

        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values instead
        // of truncating.
        return (int) (dpValue * scale + 0.5f);

    }

    public int convertSpToPx(float sp) {

        // Uses scaledDensity, which includes the user's font size setting; e.g. a value of 2.0
        // turns 14 sp into 28 px.
        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;

        return (int) (sp * scale + 0.5f);
    }

    public View getCustomView() {
        return mCustomView;
    }

    public boolean getFullScreen() {
        return mFullScreen;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取title的icon
     */
    public int getTitleIcon() {
        return mTitleIcon;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public boolean isCancel() {
        return mCancel;
    }

    public boolean isHasTitle() {
        return mHasTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built here, not in the constructor, so the values passed to the setters before
        // the first show are the ones used.
        initViews(getContext());
    }

    public void setCancel(boolean mCancel) {
        this.mCancel = mCancel;
    }

    public void setCustomView(View mCustomView) {
        this.mCustomView = mCustomView;
    }

    public void setFullScreen(boolean mFullScreen) {
        this.mFullScreen = mFullScreen;
    }

    public void setHasTitle(boolean mHasTitle) {
        this.mHasTitle = mHasTitle;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    /**
     * 设置Title
     * @param mTitle
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * 设置title的icon
     * @param mTitleIcon
     */
    public void setTitleIcon(int mTitleIcon) {
        this.mTitleIcon = mTitleIcon;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public void setX(int mX) {
        this.mX = mX;
    }

    public void setY(int mY) {
        this.mY = mY;
    }

    private void initViews(Context context) {

        LinearLayout layout = new LinearLayout(context);
        // The container is 400 dp wide with a 200 dp minimum width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                convertDpToPx(400), LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setMinimumWidth(convertDpToPx(200));
        layout.setBackgroundResource(R.drawable.dialog_bg);

        /**
         * 自定义标题布局
         */
        // 标题父布局
        RelativeLayout mRelParent = new RelativeLayout(context);
        // Header row; margins are converted from dp so spacing scales with the screen density.
        LayoutParams params = new LayoutParams(convertDpToPx(400), LayoutParams.WRAP_CONTENT);
        params.topMargin = convertDpToPx(45);
        params.leftMargin = convertDpToPx(40);
        mRelParent.setLayoutParams(params);

        // 标题图标
        ImageView imageView = new ImageView(context);
        LayoutParams titleImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleImgParams.leftMargin = convertDpToPx(30);
        titleImgParams.topMargin = convertDpToPx(30);
        imageView.setLayoutParams(titleImgParams);
        imageView.setBackgroundResource(R.drawable.dialog_title_icon);
        mRelParent.addView(imageView);

        // 升级文字
        ImageView imageViewUpdate = new ImageView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the second drawable to the right edge of the header, 40 dp in from the right and 80
        // dp down.
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleParams.rightMargin = convertDpToPx(40);
        titleParams.topMargin = convertDpToPx(80);
        imageViewUpdate.setLayoutParams(titleParams);
        imageViewUpdate.setBackgroundResource(R.drawable.dialog_title_update);
        mRelParent.addView(imageViewUpdate);
        layout.addView(mRelParent);
        /**
         * 内容布局
         */
        RelativeLayout mRelContent = new RelativeLayout(context);
        LayoutParams paramsContent = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsContent.topMargin = convertDpToPx(10);
        mRelContent.setLayoutParams(paramsContent);
        // A custom view is added as-is with its own layout params; only the fallback message is
        // centered with 40 dp vertical and 20 dp horizontal margins.
        if (mCustomView != null) {
            mRelContent.addView(mCustomView);
        } else {
            TextView message = new TextView(context);
            message.setText(getMessage());
            message.setTextColor(Color.GRAY);
            LayoutParams messageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            messageParams.topMargin = convertDpToPx(40);
            messageParams.bottomMargin = convertDpToPx(40);
            messageParams.leftMargin = convertDpToPx(20);
            messageParams.rightMargin = convertDpToPx(20);
            messageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRelContent.addView(message,messageParams);
        }
        layout.addView(mRelContent);
        // Size and position are written into the window's current attributes; zero or negative
        // fields leave the existing values untouched.
        WindowManager.LayoutParams wl = getWindow().getAttributes();

        if (getWidth() > 0) {
            wl.width = getWidth();
        }
        if (getHeight() > 0) {
            wl.height = getHeight();
        }
        if (getX() > 0) {
            wl.x = getX();
        }
        if (getY() > 0) {
            wl.y = getY();
        }

        // Checked after the explicit size so full-screen wins over any width or height that was
        // set.
        if (mFullScreen) {
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        }

        getWindow().setAttributes(wl);
        // Both flags follow mCancel, so this replaces any setCancelable call a subclass made
        // earlier in its constructor.
        if (mCancel) {
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } else {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        // The window is resized when the soft keyboard opens rather than being left in place under
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Content is set last, after the window attributes are applied.
        setContentView(layout);
    }

}
