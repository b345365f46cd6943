/*
 * Carries one editor block as plain fields and flattens it into a Parcel so it can travel in
 * Intents and Bundles. writeToParcel and the Parcel constructor mirror each other field by field,
 * and CREATOR joins them for the framework; otherwise the private fields are reached only through
 * the getters and setters.
 */
package notebook.app.edit.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One block of the rich text editor, in the order the note shows it: a text block ("text", with its own
 * colour and size), a picture ("image", filePath) or an audio clip ("audio", filePath, duration in ms,
 * displayName). createTime is when the block was made. Stored with the note (NoteDetailsBean.content).
 */
public class EditData implements Parcelable {
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AUDIO = "audio";

    /**
     * A new block with no type given is a text block.
     */
    private String attachMentType = TYPE_TEXT;
    private String editTextStr;
    /**
     * Defaults a block keeps until setTextColor or setTextSize change them; both public
     * constructors leave them as they are.
     */
    private int textColor = 0xFF787878;
    private float textSize = 16f;
    private String filePath;
    private int duration;
    private String displayName;
    /**
     * Stamped with the current time at construction; the Parcel constructor then overwrites it
     * with the parcelled value, so an unparcelled block keeps its first time.
     */
    private long createTime = System.currentTimeMillis();

    public EditData() {
    }

    /**
     * For image or audio blocks: only type and path are set, the other fields keep their defaults,
     * and editTextStr stays null.
     */
    public EditData(String attachMentType, String filePath) {
        this.attachMentType = attachMentType;
        this.filePath = filePath;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one side must go at the
     * same place in the other, or every later read takes the wrong value.
     */
    protected EditData(Parcel in) {
        attachMentType = in.readString();
        editTextStr = in.readString();
        textColor = in.readInt();
        textSize = in.readFloat();
        filePath = in.readString();
        duration = in.readInt();
        displayName = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachMentType);
        dest.writeString(editTextStr);
        dest.writeInt(textColor);
        dest.writeFloat(textSize);
        dest.writeString(filePath);
        dest.writeInt(duration);
        dest.writeString(displayName);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Parcelable needs this to rebuild blocks; newArray gives typed arrays when a list of blocks
     * is unparcelled.
     */
    public static final Creator<EditData> CREATOR = new Creator<EditData>() {
        @Override
        public EditData createFromParcel(Parcel in) {
            return new EditData(in);
        }

        @Override
        public EditData[] newArray(int size) {
            return new EditData[size];
        }
    };

    public String getAttachMentType() { return attachMentType; }
    public void setAttachMentType(String attachMentType) { this.attachMentType = attachMentType; }
    public String getEditTextStr() { return editTextStr; }
    public void setEditTextStr(String editTextStr) { this.editTextStr = editTextStr; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
