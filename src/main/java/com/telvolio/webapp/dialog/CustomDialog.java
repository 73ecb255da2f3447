/*
 * A dialog with a message and two buttons from dialog_custom, both routed through onClick. The OK
 * button only calls okListener and does not dismiss, so the listener must close the dialog if
 * needed; any other click dismisses first and then calls cancelListener. Texts can be replaced on
 * each show, and the width is reset to 80% of the screen after every show.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvolio.kfajigq.R;

/**
 * 提示框：确定按钮交给 okListener 处理，取消按钮关闭提示框
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private final View.OnClickListener cancelListener;
    private final View.OnClickListener okListener;

    public CustomDialog(Context context, String msg, String cancelText, String okText,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // Delegates with a null title, then fills in the message and button labels.
        this(context, null, cancelListener, okListener);
        setTexts(msg, cancelText, okText);
    }

    public CustomDialog(Context context, String title, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        this.cancelListener = cancelListener;
        this.okListener = okListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        setTitle(title);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    /**
     * Assumes the two buttons in the layout are TextViews or subclasses, since their labels are
     * set through the cast.
     */
    private void setTexts(String msg, String cancelText, String okText) {
        ((TextView) findViewById(R.id.tvMsg)).setText(msg);
        ((TextView) findViewById(R.id.btnCancel)).setText(cancelText);
        ((TextView) findViewById(R.id.btnOk)).setText(okText);
    }

    /**
     * Replaces all three texts before showing, so one instance can be reused for different
     * prompts.
     */
    public void show(String msg, String cancelText, String okText) {
        setTexts(msg, cancelText, okText);
        show();
    }

    @Override
    public void show() {
        super.show();
        // Sized after super.show so the new width applies to the window being shown.
        resetSize();
    }

    /**
     * 宽度为屏幕的80%，屏幕旋转后重新设置
     */
    public void resetSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision: 1081 px gives 4324 / 5 = 864.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Any view other than btnOk counts as cancel.
        if (v.getId() == R.id.btnOk) {
            if (okListener != null) {
                okListener.onClick(v);
            }
        } else {
            // Dismissed before cancelListener runs, so the listener sees a closed dialog.
            dismiss();
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
    }
}
