/*
 * Displays one introduction page from the image, title and description resource ids in its
 * arguments, with a white panel placed to start partway down the image. onCreate reads
 * imageResource and position; onCreateView inflates and binds the layout, sets the content, and
 * decides whether the action text appears. The action text calls openNextScreen on
 * IntroductionPageActivity, so the host must be that activity, and its intent must carry extras.
 */
package tech.belnetro.abrino.sync.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import tech.belnetro.abrino.sync.introduction.activity.IntroductionPageActivity;

public class FragmentFirstIntroductionPage extends Fragment {
    @BindView(R.id.txtHelpDescription)
    CustomTextView txtDescription;
    @BindView(R.id.imgHelp)
    ImageView imgHelp;
    @BindView(R.id.txtHelpTitle)
    CustomTextView txtTitle;
    @BindView(R.id.linWhiteBackground)
    LinearLayout linWhiteBackground;
    @BindView(R.id.txtAction)
    CustomTextView txtAction;

    int imageResource, position;

    public FragmentFirstIntroductionPage() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold imageResource and position as Integers; unboxing a missing entry
        // into an int throws.
        imageResource = (Integer) getArguments().get("imageResource");
        position = (Integer) getArguments().get("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_introduction_page, null);
        ButterKnife.bind(this, root);

        // The action text is hidden on the first page and when the launching intent's
        // showGoToAppButton is false. For any position other than 0, getExtras() is called and
        // must not return null.
        if (position == 0 || !getActivity().getIntent().getExtras().getBoolean("showGoToAppButton")) {
            txtAction.setVisibility(View.GONE);
        } else {
            txtAction.setVisibility(View.VISIBLE);
            txtAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IntroductionPageActivity) getActivity()).openNextScreen();
                }
            });
        }

        // Posted so it runs after layout, when imgHelp has a measured height. Example: a 540 px
        // image gives a top margin of 300 px (540 / 1.8) and a minimum panel height of 264 px (300
        // * 0.88).
        imgHelp.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linWhiteBackground.getLayoutParams();
                layoutParams.setMargins(0, (int) (imgHelp.getHeight() / (1.8)), 0, 0);
                linWhiteBackground.setLayoutParams(layoutParams);
                linWhiteBackground.setMinimumHeight((int) ((imgHelp.getHeight() / 1.8) * 0.88));
            }
        });

        imgHelp.setImageResource((Integer) getArguments().get("imageResource"));
        // Title and description are string resource ids, so setText(int) resolves them to text.
        txtTitle.setText((Integer) getArguments().get("title"));
        txtDescription.setText((Integer) getArguments().get("description"));

        return root;
    }
}
