/*
 * Full-screen dialog that explains why one of two permissions is needed, picked by the code given
 * to the constructor: "0" for device identification and "1" for storage. initView fills in the
 * title and text for that code. show and dismiss also use the code to keep a per-code dismissed
 * flag, so once the dialog has been dismissed, later show calls for the same code do nothing.
 * Pressing back finishes the owner activity instead of closing the dialog.
 */
package com.valnoto.memorandum.everyday.ui.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnoto.memorandum.everyday.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PermissionDialog extends Dialog {
    /**
     * The constructor overwrites this default; only "0" and "1" are recognised, and any other
     * value or null makes show do nothing.
     */
    public String code = "0";
    /**
     * Set when a dialog with code "0" is dismissed; isDismiss1 is the same flag for code "1".
     */
    public boolean isDismiss;
    public boolean isDismiss1;

    public PermissionDialog(@NotNull Context context, @Nullable String code) {
        super(context);
        this.code = code;
    }

    private final void initView() {
        String code = this.code;
        if (code != null) {
            // The switch matches on hashCode and then confirms with equals; 48 and 49 are the hash
            // codes of "0" and "1".
            switch(code.hashCode()) {
                case 48:
                    if (code.equals("0")) {
                        TextView tvName = (TextView)this.findViewById(R.id.tv_permission_name);
                        tvName.setText("设备权限");
                        TextView tvContent = (TextView)this.findViewById(R.id.tv_permission_content);
                        tvContent.setText("用于识别设备，进行设备安全保障等功能");
                    }
                    break;
                case 49:
                    if (code.equals("1")) {
                        TextView tvName = (TextView)this.findViewById(R.id.tv_permission_name);
                        tvName.setText("存储权限");
                        TextView tvContent = (TextView)this.findViewById(R.id.tv_permission_content);
                        tvContent.setText("用于缓存图片，存储相关必要信息");
                    }
            }
        }

    }

    public void dismiss() {
        Log.e("Permissdialog", "dismiss:" + System.currentTimeMillis() + " code = " + this.code);
        String code = this.code;
        if (code != null) {
            switch(code.hashCode()) {
                case 48:
                    if (code.equals("0")) {
                        this.isDismiss = true;
                    }
                    break;
                case 49:
                    if (code.equals("1")) {
                        this.isDismiss1 = true;
                    }
            }
        }

        super.dismiss();
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_permission);
        Window window = this.getWindow();
        // Half-transparent black backdrop, and the window is stretched to fill the screen so
        // everything behind the content is dimmed.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Every key is swallowed by returning true; back finishes the owner activity, if one was set,
     * rather than dismissing the dialog.
     */
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity ownerActivity = this.getOwnerActivity();
            if (ownerActivity != null) {
                ownerActivity.finish();
            }
        }

        return true;
    }

    public void show() {
        Log.e("Permissdialog", "show:" + System.currentTimeMillis() + " code = " + this.code);
        String code = this.code;
        if (code != null) {
            switch(code.hashCode()) {
                case 48:
                    // initView runs after super.show because the first show triggers onCreate, and
                    // the views only exist once setContentView has run there.
                    if (code.equals("0") && !this.isDismiss) {
                        super.show();
                        this.initView();
                    }
                    break;
                case 49:
                    if (code.equals("1") && !this.isDismiss1) {
                        super.show();
                        this.initView();
                    }
            }
        }

    }
}
