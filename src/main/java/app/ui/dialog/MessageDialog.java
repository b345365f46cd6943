/*
 * Shows a message dialog with confirm and cancel buttons, taking its texts, callbacks and an
 * optional extra view request from a Builder. The constructor keeps the Builder and the Activity.
 * initView then reads the Builder once to fill in the title, content and both button labels, and
 * wires three buttons. Confirm and cancel look up their callback on the Builder at click time, run
 * it if one is set, then dismiss. The close icon only dismisses. Builder's equals, hashCode and
 * toString cover the six text and flag fields but not the two callbacks.
 */
package app.ui.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvonix.base.XCM;
import com.dorvonix.gd.flow.XN;
import com.valnoto.memorandum.everyday.R;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MessageDialog extends BaseDialog {

    public final int layoutId;

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    public Activity activity;

    @Override
    public void initView() {
        // The action is read from the Builder when the button is clicked, not when it is wired, so
        // a confirm action set after initView still runs. The dialog dismisses whether or not an
        // action is set.
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0<Unit> confirmAction = getBuilder().getConfirmAction();
                if (confirmAction != null) {
                    confirmAction.invoke();
                }
                dismiss();
            }
        });
        // Same order as confirm: run the cancel callback if there is one, then dismiss.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Function0<Unit> cancelAction = getBuilder().getCancelAction();
                if (cancelAction != null) {
                    cancelAction.invoke();
                }
                dismiss();
            }
        });
        // Texts are copied into the views only here, so Builder setters called later do not change
        // the labels of a dialog that is already initialised.
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(builder.getTitle());
        TextView tvContent = findViewById(R.id.tv_content);
        tvContent.setText(builder.getContent());
        TextView btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setText(builder.getConfirm());
        TextView btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setText(builder.getCancel());
        // Unlike the cancel button, the close icon dismisses without invoking cancelAction.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        // All three conditions must hold, the Builder's isShowAd flag and both XCM checks.
        // Otherwise fl_container is left as the layout inflated it.
        if (builder.isShowAd() && XCM.INSTANCE.getIsShow() && XCM.INSTANCE.isTagApp()) {
            // This call uses the stored activity, which is why the constructor keeps a reference
            // besides passing it to super.
            new XN(activity, (FrameLayout) findViewById(R.id.fl_container), XCM.INSTANCE.findXBeanByPositionId(XCM.INSTANCE.decode("HnMlXKQu2v8X4zXXkWa17w==")), false, null, 0, 0, 112, null).request();
        }
    }

    /**
     * Set once in the constructor. initView and every click handler read from this same instance.
     */
    public final Builder builder;

    public final Builder getBuilder() {
        return builder;
    }

    @Override
    public float getDimAmount() {
        return 0.75f;
    }

    @Override
    public AnimatorSet getShowAnimator() {
        return null;
    }

    @Override
    public AnimatorSet getDismissAnimator() {
        return null;
    }

    public MessageDialog(Activity activity, Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
        // Always dialog_message. getLayoutId returns this field.
        this.layoutId = R.layout.dialog_message;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Mutable holder of the dialog's texts, flags and callbacks. Text and flag setters only affect
     * what is shown if they are called before initView runs.
     */
    public static final class Builder {
        public String title;
        public String content;
        public Function0<Unit> confirmAction;
        public Function0<Unit> cancelAction;

        public String confirm;
        public String cancel;
        public boolean isShowAd;
        public boolean cancelVisible;

        public Builder(String title, String content, boolean isShowAd, String confirm, String cancel, boolean cancelVisible) {
            this.title = title;
            this.content = content;
            this.isShowAd = isShowAd;
            this.confirm = confirm;
            this.cancel = cancel;
            this.cancelVisible = cancelVisible;
        }

        // Each bit set in mask replaces the matching argument with its default value
        public Builder(String title, String content, boolean isShowAd, String confirm, String cancel, boolean cancelVisible, int mask, DefaultConstructorMarker marker) {
            // Example: mask 0x11 sets bits 1 and 16, so the default title and cancel label are
            // used while content, isShowAd, confirm and cancelVisible keep the given values.
            this((mask & 1) != 0 ? "\u6e29\u99a8\u63d0\u793a" : title, (mask & 2) != 0 ? "" : content, (mask & 4) != 0 ? false : isShowAd,
                    (mask & 8) != 0 ? "\u786e\u8ba4" : confirm, (mask & 0x10) != 0 ? "\u53d6\u6d88" : cancel,
                    (mask & 0x20) != 0 ? true : cancelVisible);
        }

        /**
         * Mask 63 sets all six bits, so every field takes its default: content "", isShowAd false,
         * cancelVisible true, plus the default title and button labels.
         */
        public Builder() {
            this(null, null, false, null, null, false, 63, null);
        }

        public final void setContent(String content) {
            this.content = content;
        }

        public final String getTitle() {
            return this.title;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getConfirm() {
            return this.confirm;
        }

        public final String getCancel() {
            return this.cancel;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final Function0<Unit> getConfirmAction() {
            return this.confirmAction;
        }

        public final void setConfirmAction(Function0<Unit> action) {
            this.confirmAction = action;
        }

        public final void setCancelAction(Function0<Unit> action) {
            this.cancelAction = action;
        }

        public final Function0<Unit> getCancelAction() {
            return this.cancelAction;
        }

        public final void setCancel(String cancel) {
            this.cancel = cancel;
        }

        public final void setShowAd(boolean isShowAd) {
            this.isShowAd = isShowAd;
        }

        public final void setConfirm(String confirm) {
            this.confirm = confirm;
        }

        public final boolean isShowAd() {
            return this.isShowAd;
        }

        /**
         * Compares the six data fields, using Objects.equals so null strings are handled.
         * confirmAction and cancelAction are ignored, so builders that differ only in callbacks
         * are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Builder) {
                    Builder other = (Builder) o;
                    if (Objects.equals(title, other.title) && Objects.equals(content, other.content)
                            && isShowAd == other.isShowAd && Objects.equals(confirm, other.confirm)
                            && Objects.equals(cancel, other.cancel) && cancelVisible == other.cancelVisible) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the fields in declaration order with multiplier 31, counting null strings as 0
            // and booleans as 1 or 0. For example, all strings null, isShowAd false and
            // cancelVisible true gives 1. Callbacks are left out to stay consistent with equals.
            int result = (title != null ? title.hashCode() : 0) * 31;
            result = (result + (content != null ? content.hashCode() : 0)) * 31;
            result = (result + (isShowAd ? 1 : 0)) * 31;
            result = (result + (confirm != null ? confirm.hashCode() : 0)) * 31;
            result = (result + (cancel != null ? cancel.hashCode() : 0)) * 31;
            return result + (cancelVisible ? 1 : 0);
        }

        @Override
        public String toString() {
            // Prints the same six fields that equals compares. Callbacks are not included.
            return "Builder(title=" + title + ", content=" + content
                    + ", isShowAd=" + isShowAd + ", confirm=" + confirm + ", cancel=" + cancel
                    + ", cancelVisible=" + cancelVisible + ")";
        }
    }
}
