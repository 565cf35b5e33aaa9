/*
 * Resolves which local file to play from the "item" argument, then in onCreateView builds a
 * MediaPlayer for it and attaches the play and pause icons, the seek bar and an error listener to
 * that one player. The two icons swap visibility on each tap, so the visible icon is the action
 * that is not in effect. A runnable that reposts itself through the shared handler reads the
 * player position each second and moves the seek bar, while user drags go the other way and seek
 * the player. If the player cannot be built or reports an error, the hosting FilePreviewActivity
 * is asked to show its not-supported state.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.previewpages.FilePreviewActivity;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;

/**
 * Plays one local audio file with play/pause icons and a seek bar counted in whole seconds. The
 * player exists only between view creation and onDestroy(), where it is released.
 */
public class AudioPreviewFragment extends Fragment {
    /**
     * Bound to the looper of the thread that constructs the fragment; it carries the once-a-second
     * seek bar refresh.
     */
    Handler handler=new Handler();
    /**
     * Null until onCreateView runs, and stays null when MediaPlayer.create fails; the seek bar
     * callback and the refresh runnable check for that.
     */
    MediaPlayer mediaPlayer;
    Item item;
    File file;
    @BindView(R.id.imgPause)
    ImageView imgPause;
    @BindView(R.id.imgPlay)
    ImageView imgPlay;
    @BindView(R.id.seekbar)
    SeekBar seekBar;
    @BindView(R.id.txt_file_name)
    TextView txtFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding an Item under "item", or this throws. For a non-upload item,
        // a path such as "/webdav/music/a.mp3" becomes SDCARD_PATH followed by "music/a.mp3".
        item = (Item) getArguments().get("item");
        // Upload tasks preview their local source file, everything else the downloaded copy
        if (item instanceof TaskRecord && (((TaskRecord) item).getActionName().equals(TaskAction.UPLOAD.name())))
            file = new File(((TaskRecord) item).getLocalPath());
        else
            file = new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_preview, null);
        ButterKnife.bind(this, view);
        // Uri.parse of a bare file path gives a URI with no scheme; create returns an already
        // prepared player, so getDuration below needs no prepare call.
        mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(file.getPath()));
        // create gives null for a missing or unreadable file, which is handled as a player error
        if (mediaPlayer == null) {
            ((FilePreviewActivity) getActivity()).showNotSupported();
            // Returns with no listeners attached and the file name unset, so the controls do
            // nothing.
            return view;
        }
        // Duration is in milliseconds and the bar counts whole seconds: 95 500 ms gives a max of
        // 95, with the last half second dropped by integer division.
        seekBar.setMax((mediaPlayer.getDuration()) / 1000);
        // Swaps to the pause icon, then starts or resumes playback from the current position.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgPlay.setVisibility(View.GONE);
                imgPause.setVisibility(View.VISIBLE);
                mediaPlayer.start();
            }
        });
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgPause.setVisibility(View.GONE);
                imgPlay.setVisibility(View.VISIBLE);
                mediaPlayer.pause();
            }
        });

        // Returning false means MediaPlayer also calls its completion listener, and none is set
        // here.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ((FilePreviewActivity) getActivity()).showNotSupported();
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer != null) {
                    // Only drags by the user seek. Progress set by the refresh runnable arrives
                    // with fromUser false, so the player is not sent back to its own position.
                    // Dragging to 42 seeks to 42 000 ms.
                    if (fromUser)
                        mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Refreshes the seek bar with the playback position once a second
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown before postDelayed skips the repost, which ends the refresh
                // loop.
                try {
                    if (mediaPlayer != null) {
                        // Milliseconds are truncated to match the bar's seconds, so 61 900 ms
                        // shows as 61.
                        int currentPos = mediaPlayer.getCurrentPosition()/1000;
                        Log.i("TTTTTT", currentPos + "");
                        seekBar.setProgress(currentPos);
                    }
                    // The first run happens at once, because onCreateView is already on the UI
                    // thread and runOnUiThread then runs the task directly; each run then
                    // schedules the next one.
                    handler.postDelayed(this, 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        // The title comes from the Item, not from the resolved file's name.
        txtFileName.setText(item.getTitle());


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when create returned null in onCreateView.
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

}
