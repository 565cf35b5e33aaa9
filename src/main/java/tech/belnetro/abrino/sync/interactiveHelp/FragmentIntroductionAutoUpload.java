/*
 * Shows one introduction page with an image, title and description taken from the fragment
 * arguments, plus a switch that controls the auto-upload photo preference in AppPreferences.
 * onCreateView binds the views, sets the switch and writes its state to the preference straight
 * away, and then fills in the content from the arguments. A posted Runnable sizes the white panel
 * once the image has a height. Each click on the switch writes its new checked state to the same
 * preference.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;
import tech.belnetro.abrino.sync.general.database.AppPreferences;

public class FragmentIntroductionAutoUpload extends Fragment {


    @BindView(R.id.txtHelpTitle)
    CustomTextView txtTitle;

    @BindView(R.id.txtHelpDescription)
    CustomTextView txtDescription;

    @BindView(R.id.txtAction)
    CustomTextView txtAction;

    @BindView(R.id.imgHelp)
    ImageView imgHelp;

    @BindView(R.id.linWhiteBackground)
    LinearLayout linWhiteBackground;

    /**
     * Its checked state and the stored auto-upload flag are kept equal: the flag is written when
     * the view is created and again on every click.
     */
    @BindView(R.id.switchOnOff)
    SwitchCompat switchCompat;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_auto_upload, null);
        ButterKnife.bind(this, view);
        // Showing this page for the first time turns auto upload on and saves it, before the user
        // touches the switch. A view recreated from saved state keeps the user's stored choice.
        switchCompat.setChecked(savedInstanceState == null || AppPreferences.getInstance(getActivity()).isAutoUploadPhoto());
        AppPreferences.getInstance(getActivity()).setAutoUploadPhoto(switchCompat.isChecked());
        // The Runnable is posted so that it runs after the image has been laid out. Read any
        // earlier, getHeight would return 0 and the panel would get no top margin.
        imgHelp.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(displaymetrics);
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) linWhiteBackground.getLayoutParams();
                // The panel starts partway down the image. For an image 360 px high, the top
                // margin is 360 / 1.8 = 200 px and the minimum height is 200 * 0.88 = 176 px.
                layoutParams.setMargins(0, (int) (imgHelp.getHeight() / 1.8), 0, 0);
                linWhiteBackground.setLayoutParams(layoutParams);
                linWhiteBackground.setMinimumHeight((int) ((imgHelp.getHeight() / 1.8) * 0.88));
            }
        });

        // The arguments must hold Integer resource ids under imageResource, title and description.
        // A missing key gives null, and unboxing that null throws a NullPointerException.
        imgHelp.setImageResource((Integer) getArguments().get("imageResource"));
        txtTitle.setText((Integer) getArguments().get("title"));
        txtDescription.setText((Integer) getArguments().get("description"));
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPreferences.getInstance(getActivity()).setAutoUploadPhoto(switchCompat.isChecked());
            }
        });
        return view;
    }
}
