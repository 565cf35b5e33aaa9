/*
 * Fills FaqActivity's four @BindView fields from the given root view after the base class binding
 * has run.
 */
package tech.belnetro.abrino.sync.faq;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.activity.BaseActivity_ViewBinding;

public class FaqActivity_ViewBinding<T extends FaqActivity> extends BaseActivity_ViewBinding<T> {
    public FaqActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name goes into that error message.
        target.rclQuestionList = Utils.findRequiredViewAsType(source, R.id.rclQuestionList, "field 'rclQuestionList'", RecyclerView.class);
        target.linTryAgain = Utils.findRequiredViewAsType(source, R.id.linTryAgain, "field 'linTryAgain'", LinearLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar,"field 'progressBar'", ProgressBar.class);
        target.fabAskQuestion = Utils.findRequiredViewAsType(source, R.id.fabAskQuestion, "field 'fabAskQuestion'", FloatingActionButton.class);

    }
}
