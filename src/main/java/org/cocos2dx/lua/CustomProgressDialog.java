/*
 * Shows a percentage progress indicator in a BaseDialog by inflating a layout with a progress bar
 * and a label and handing it over as the custom view before the dialog is created; setProgress
 * then updates both together.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duoku.platform.single.R;

public class CustomProgressDialog extends BaseDialog {

    // 进度条
    private ProgressBar pb_progressbar;
    // 进度条显示的值
    private TextView tv_progress;
 
	@SuppressLint("InflateParams")
	public CustomProgressDialog(Context context) {
		super(context);
        // 自定义布局
        View result_view = LayoutInflater.from(context).inflate(R.layout.dialog_content_view, null);
        // Width is fixed at 400 dp to match the container BaseDialog builds.
        result_view.setLayoutParams(new ViewGroup.LayoutParams(convertDpToPx(400), ViewGroup.LayoutParams.WRAP_CONTENT));
        // 获取进度条控件
        pb_progressbar = (ProgressBar) result_view.findViewById(R.id.pb_progressbar);
        // 进度条显示
        tv_progress = (TextView) result_view.findViewById(R.id.tv_progress);
        // 增加布局
        setCustomView(result_view);
        // 增加点击屏幕外不予销毁
        setCancelable(false);
	}

	// 进度条显示
    public void setProgress(int mProgress){
        pb_progressbar.setProgress(mProgress);
        // %d%% prints the value followed by a literal percent sign, e.g. 42 becomes "42%".
        tv_progress.setText(String.format("%d%%",mProgress));
    }
}
