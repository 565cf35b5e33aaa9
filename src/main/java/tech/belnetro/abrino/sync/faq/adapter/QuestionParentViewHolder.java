/*
 * Holds one question row and keeps its arrow in step with the row's expansion. setExpanded snaps
 * the arrow to its final rotation and image, and onExpansionToggled plays a short spin on top of
 * that. Both steps run only on Honeycomb or later, the level that added View.setRotation; on older
 * devices the arrow stays as the layout draws it.
 */
package tech.belnetro.abrino.sync.faq.adapter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Question;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class QuestionParentViewHolder extends com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder {

    private CustomTextView titleText;
    private ImageView expandArrow;

    public QuestionParentViewHolder(View itemView) {
        super(itemView);
        titleText = (CustomTextView) itemView.findViewById(R.id.txtQuestionTitle);
        expandArrow = (ImageView) itemView.findViewById(R.id.parent_list_item_expand_arrow);
    }

    public void setTitle(Question question) {
        titleText.setText(question.getTitle());

    }

    @Override
    @SuppressLint("NewApi")
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        // Expanded rows get the down-arrow image turned 180 degrees and collapsed rows the
        // right-arrow image at 0, so a reused row never keeps the other state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (expanded) {
                expandArrow.setRotation(180f);
                expandArrow.setImageResource(R.drawable.selector_arrow_down);
            } else {
                expandArrow.setRotation(0f);
                expandArrow.setImageResource(R.drawable.selector_arrow_right);
            }
        }
    }


    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            RotateAnimation rotateAnimation;
            if (expanded) {
                // The view animation starts at a 180 degree offset and ends at 0, pivoting on the
                // arrow's center. The sign of the start angle sets the spin direction, which is
                // opposite for the two cases, and fill-after keeps the end frame.
                rotateAnimation = new RotateAnimation(180,
                        0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            } else {
                rotateAnimation = new RotateAnimation(-180,
                        0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            }

            rotateAnimation.setDuration(200);
            rotateAnimation.setFillAfter(true);
            expandArrow.startAnimation(rotateAnimation);
        }
    }

}
