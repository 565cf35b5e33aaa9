/*
 * Shows one introduction page whose action text invites the user to set a passcode. A tap on that
 * text passes control to the hosting InteractivePageActivity, which shows the passcode dialog.
 * onCreate reads the image id and page position from the arguments. onCreateView binds the views,
 * fills the image, title and description from the same arguments, and posts a Runnable that sizes
 * the white panel once the image has its height.
 */
package tech.belnetro.abrino.sync.interactiveHelp;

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
import tech.belnetro.abrino.sync.interactiveHelp.activity.InteractivePageActivity;

public class FragmentPassCodePage extends Fragment {

    /**
     * These fields are copied from the arguments in onCreate, but onCreateView reads the arguments
     * directly rather than using them.
     */
    int imageResId;
    int position;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Unboxing throws if the arguments lack imageResource or position, so both keys must be
        // present or the fragment fails during onCreate.
        imageResId = (Integer) data.get("imageResource");
        position = (Integer) data.get("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_page, null);
        ButterKnife.bind(this, view);
        txtAction.setText(getString(R.string.setPasscode));
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InteractivePageActivity) getActivity()).showPassCodeDialog();
            }
        });
        imgHelp.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(displaymetrics);
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) linWhiteBackground.getLayoutParams();
                // The panel follows the same layout rule as the auto-upload page: the top margin
                // is the image height divided by 1.8, and the minimum height is 0.88 of that. For
                // example, 540 px gives 300 and 264.
                layoutParams.setMargins(0, (int) (imgHelp.getHeight() / 1.8), 0, 0);
                linWhiteBackground.setLayoutParams(layoutParams);
                linWhiteBackground.setMinimumHeight((int) ((imgHelp.getHeight() / 1.8) * 0.88));
            }
        });
        imgHelp.setImageResource((Integer) getArguments().get("imageResource"));
        txtTitle.setText((Integer) getArguments().get("title"));
        txtDescription.setText((Integer) getArguments().get("description"));
        return view;
    }
}
