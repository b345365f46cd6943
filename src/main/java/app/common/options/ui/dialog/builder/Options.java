/*
 * Holds the settings for one dialog as public mutable fields, plus a nested holder of four values
 * that can be attached to it. Callers start from create() for defaults or copyOf() for a copy of
 * existing settings, then chain setters. Each setter writes one field and returns the same
 * instance, so a chain edits one object rather than making new ones.
 */
package app.common.options.ui.dialog.builder;

import androidx.annotation.Nullable;

public class Options {
    public String title;
    public String positiveButton;
    public String negativeButton;
    public boolean cancelable = false;
    public String neutralButton;
    public String cancelButton;
    public String helpText;
    public String iconUrl;
    public String imageUrl;
    public String subtitle;
    public String footerText;
    public boolean dismissOnTouch = false;
    public boolean cancelOnBack = false;
    public String body;
    public long duration;
    public BaseDialog dialog;
    /**
     * Starts as the string "0" rather than null, and create() keeps that value until setMessage
     * replaces it.
     */
    public String message = "0";
    /**
     * Both sizes default to 0.0f when never set.
     */
    public float width, height;
    public int style = 1;
    public boolean showProgress = false;

    /**
     * A null argument leaves every field at its initializer. The boolean flags stay false, style
     * is 1, message is "0", the numbers are zero, and the other strings and dialog are null. A
     * non-null argument copies all 21 fields one by one, so a field added to the class must also
     * be copied here or copies will quietly fall back to its default.
     */
    public Options(@Nullable Options options) {
        if (options != null) {
            this.title = options.title;
            this.positiveButton = options.positiveButton;
            this.negativeButton = options.negativeButton;
            this.cancelable = options.cancelable;
            this.neutralButton = options.neutralButton;
            this.cancelButton = options.cancelButton;
            this.helpText = options.helpText;
            this.iconUrl = options.iconUrl;
            this.imageUrl = options.imageUrl;
            this.subtitle = options.subtitle;
            this.footerText = options.footerText;
            this.dismissOnTouch = options.dismissOnTouch;
            this.cancelOnBack = options.cancelOnBack;
            this.body = options.body;
            this.duration = options.duration;
            // Only the reference is copied, so the original and the copy share one BaseDialog, and
            // a change to its fields through either one is seen by both.
            this.dialog = options.dialog;
            this.message = options.message;
            this.width = options.width;
            this.height = options.height;
            this.style = options.style;
            this.showProgress = options.showProgress;
        }
    }

    /**
     * copyOf(null) gives the same result as create().
     */
    public static Options copyOf(@Nullable Options options) {
        return new Options(options);
    }

    public static Options create() {
        return new Options(null);
    }

    /**
     * Each setter stores its argument without checks, so null strings and negative sizes or
     * durations are kept as given. For example, Options.create().setTitle("A").setStyle(2) gives
     * title "A" and style 2, with every other field at its default.
     */
    public Options setTitle(String title) {
        this.title = title;
        return this;
    }

    public Options setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        return this;
    }

    public Options setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public Options setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Options setNeutralButton(String neutralButton) {
        this.neutralButton = neutralButton;
        return this;
    }

    public Options setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public Options setHelpText(String helpText) {
        this.helpText = helpText;
        return this;
    }

    public Options setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public Options setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public Options setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public Options setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    public Options setCancelOnBack(boolean cancelOnBack) {
        this.cancelOnBack = cancelOnBack;
        return this;
    }

    public Options setBody(String body) {
        this.body = body;
        return this;
    }

    public Options setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Options setDialog(BaseDialog dialog) {
        this.dialog = dialog;
        return this;
    }

    public Options setMessage(String message) {
        this.message = message;
        return this;
    }

    public Options setWidth(float width) {
        this.width = width;
        return this;
    }

    public Options setHeight(float height) {
        this.height = height;
        return this;
    }

    public Options setStyle(int style) {
        this.style = style;
        return this;
    }

    public Options setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /**
     * Being static, it needs no Options instance. Its fields are public and can still be changed
     * after the constructor sets them.
     */
    public static class BaseDialog {
        public int theme;
        public String label;
        public int level;
        public String note;

        public BaseDialog(int theme, String label, int level, String note) {
            this.theme = theme;
            this.label = label;
            this.level = level;
            this.note = note;
        }
    }
}
