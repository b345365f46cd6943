/*
 * Shows a dialog from the dialog_push layout with a 0.8 dim amount, whose only wired control is a
 * close icon that dismisses it. The type passed to the constructor is stored and exposed only
 * through getType.
 */
package app.ui.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.valnoto.memorandum.everyday.R;

public final class PushDialog extends BaseDialog {

    public final int layoutId;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Starts at -1, but the constructor always overwrites it with its int argument, boxed.
     */
    public Integer type = -1;

    @Override
    public void initView() {
        findViewById(R.id.iv_push_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public float getDimAmount() {
        return 0.8f;
    }


    public final Integer getType() {
        return this.type;
    }

    @Override
    public AnimatorSet getShowAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getDismissAnimator() {
        return null;
    }

    public PushDialog(Context context, int type) {
        super(context);
        this.layoutId = R.layout.dialog_push;
        this.type = type;
    }
}
