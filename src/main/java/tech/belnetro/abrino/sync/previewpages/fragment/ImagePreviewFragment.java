/*
 * Shows one image from local storage. onCreate chooses the file from the "item" argument, and
 * Picasso loads it into the bound ImageView when the view is created.
 */
package tech.belnetro.abrino.sync.previewpages.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.io.File;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Item;
import tech.belnetro.abrino.sync.general.utils.AppInfoProvider;
import tech.belnetro.abrino.sync.recenttask.model.TaskAction;
import tech.belnetro.abrino.sync.recenttask.model.TaskRecord;

public class ImagePreviewFragment extends Fragment {
    @BindView(R.id.imagePreview)
    ImageView image;
    Item item;
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (Item) getArguments().get("item");
        // Upload task records use their local source path; other items have "/webdav/" in the
        // remote path replaced by SDCARD_PATH.
        if (item instanceof TaskRecord && (((TaskRecord) item).getActionName().equals(TaskAction.UPLOAD.name())))
            file = new File(((TaskRecord) item).getLocalPath());
        else
            file = new File(item.getPath().replace("/webdav/", AppInfoProvider.SDCARD_PATH));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, null);
        ButterKnife.bind(this, view);
        // Picasso decodes the image away from the main thread and shows ic_default_image until the
        // bitmap is ready.
        Picasso.with(getActivity()).load(Uri.fromFile(file)).placeholder(R.drawable.ic_default_image).into(image);

        return view;

    }
}
