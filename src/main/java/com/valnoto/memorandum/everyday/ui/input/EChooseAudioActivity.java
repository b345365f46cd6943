/*
 * Lists the audio files in the device's external media store, sorted by the title_key column, and
 * lets the user preview or pick one. initView creates the player helper and the AudioAdapter and
 * wires the row buttons. initData then queries the media store and fills that adapter, so it needs
 * initView to have run first. A row's play button hands the item's path to the player helper. Its
 * confirm button returns that EAudioData as the activity result and closes the screen.
 */
package com.valnoto.memorandum.everyday.ui.input;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ebean.EAudioData;
import com.valnoto.memorandum.everyday.ui.base.BaseActivity;
import com.valnoto.memorandum.everyday.util.EMediaPlayerHelper;
import com.valnoto.memorandum.everyday.util.EStatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;

public final class EChooseAudioActivity extends BaseActivity {
    public static final String RESULT_DATA_AUDIO = "RESULT_DATA_AUDIO";
    public static final Companion Companion = new Companion();
    /**
     * Both fields are assigned in initView and stay null until it runs, so initData and the click
     * listener depend on that order.
     */
    public AudioAdapter adapter;
    public EMediaPlayerHelper playerHelper;

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseActivity
    public int setLayoutId() {
        return R.layout.activity_choose_audio;
    }

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseActivity
    public void initData() {
        // The null projection and null selection fetch every column of every external audio row.
        // If the cursor is null, the list stays empty.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
        ArrayList audioList = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // every column is read, but only path, name and duration are kept
                cursor.getString(cursor.getColumnIndex("_id"));
                String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                cursor.getString(cursor.getColumnIndex("artist"));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                // The duration is read as whole milliseconds, and formatDuration later splits it
                // into minutes and seconds.
                int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                cursor.getString(cursor.getColumnIndex("_size"));
                cursor.getString(cursor.getColumnIndex("album_id"));
                audioList.add(new EAudioData(path, duration, displayName));
            }
            cursor.close();
        }
        // This replaces the adapter's rows even when the query found nothing, which leaves an
        // empty list on screen.
        this.adapter.setList(audioList);
    }

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseActivity
    public void initView(Bundle bundle) {
        EStatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout) findViewById(R.id.rl_title));
        this.playerHelper = new EMediaPlayerHelper(this);
        this.adapter = new AudioAdapter();
        // Only these two child views are registered, so the listener below gets only play and
        // confirm taps.
        this.adapter.addChildClickViewIds(R.id.iv_play, R.id.bt_sure);
        this.adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override // com.chad.library.adapter.base.listener.OnItemChildClickListener
            public final void onItemChildClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // position indexes the adapter's current list, so this is the EAudioData of the
                // row that was tapped.
                EAudioData audioData = EChooseAudioActivity.this.adapter.getItem(position);
                if (view.getId() == R.id.iv_play) {
                    // Every tap passes the path to the helper, and the helper alone decides how
                    // repeated taps affect playback.
                    EChooseAudioActivity.this.playerHelper.play(audioData.getPath());
                } else if (view.getId() == R.id.bt_sure) {
                    Intent intent = new Intent();
                    intent.putExtra(EChooseAudioActivity.RESULT_DATA_AUDIO, audioData);
                    // The caller reads the chosen item back under RESULT_DATA_AUDIO.
                    EChooseAudioActivity.this.setResult(Activity.RESULT_OK, intent);
                    EChooseAudioActivity.this.finish();
                }
            }
        });
        ((RecyclerView) findViewById(R.id.rv_audio)).setAdapter(this.adapter);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                EChooseAudioActivity.this.finish();
            }
        });
    }

    /**
     * Binds each EAudioData to one item_choose_audio row, showing its display name and its
     * formatted duration.
     */
    public static final class AudioAdapter extends BaseQuickAdapter<EAudioData, BaseViewHolder> {
        public AudioAdapter() {
            // With null data the adapter has no rows until initData calls setList.
            super(R.layout.item_choose_audio, null);
        }

        /**
         * Integer division drops partial seconds: 125999 ms gives 125 s, which is 2 minutes and 5
         * seconds. Minutes are not capped at 59 and there is no hour part.
         */
        private final String formatDuration(int millis) {
            int seconds = millis / 1000;
            int minutes = seconds / 60;
            int remainingSeconds = seconds % 60;
            return String.format("%d分%d秒", Arrays.copyOf(new Object[]{Integer.valueOf(minutes), Integer.valueOf(remainingSeconds)}, 2));
        }

        @Override // com.chad.library.adapter.base.BaseQuickAdapter
        public void convert(BaseViewHolder holder, EAudioData item) {
            holder.setText(R.id.tv_path, item.getDisplayName()).setText(R.id.tv_duration, "文件时长: " + formatDuration(item.getDuration()));
        }
    }

    public static final class Companion {
        public Companion() {
        }
    }
}
