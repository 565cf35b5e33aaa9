/*
 * Plays one local video in a VideoView, with the platform MediaController for pausing and seeking.
 * onCreate picks the file from the "item" argument, onCreateView gives its URI to the view, and
 * playback starts by itself once the player reports that it is prepared.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;

public class VideoPreviewFragment extends Fragment {
    @BindView(R.id.videoView)
    VideoView videoView;
    Item item;
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (Item) getArguments().get("item");
        // Same file rule as the other previews: upload records point at their local source, and
        // other items use the remote path with "/webdav/" replaced by SDCARD_PATH.
        if (item instanceof TaskRecord && (((TaskRecord) item).getActionName().equals(TaskAction.UPLOAD.name())))
            file = new File(((TaskRecord) item).getLocalPath());
        else
            file = new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, null);
        ButterKnife.bind(this, view);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.requestFocus();
        // start waits for onPrepared because the video is opened asynchronously after setVideoURI.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                videoView.start();
            }
        });

        return view;
    }
}
