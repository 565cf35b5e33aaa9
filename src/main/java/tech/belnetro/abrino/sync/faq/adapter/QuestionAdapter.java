/*
 * Feeds a bignerdranch expandable RecyclerView: each Question is a parent row showing its title,
 * and each child object under it is shown as an answer row using its toString text. The library
 * calls the create methods when it needs new rows and the bind methods when rows are reused for a
 * position.
 */
package tech.belnetro.abrino.sync.faq.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.classes.Question;

public class QuestionAdapter extends com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter<QuestionParentViewHolder, QuestionAnswerViewHolder> {
    public QuestionAdapter(List<Question> parentItemList) {
        super(parentItemList);
    }

    @Override
    public QuestionParentViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView and leaves attaching the row to the RecyclerView itself.
        View view = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.adapter_question_parent,
                parentViewGroup, false);
        return new QuestionParentViewHolder(view);
    }

    @Override
    public QuestionAnswerViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View view = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.adapter_question_child,
                childViewGroup, false);
        return new QuestionAnswerViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(QuestionParentViewHolder parentViewHolder, int position, com.bignerdranch.expandablerecyclerview.Model.ParentListItem parentListItem) {
        Question question = (Question) parentListItem;
        parentViewHolder.setTitle(question);
    }


    @Override
    public void onBindChildViewHolder(QuestionAnswerViewHolder childViewHolder, int position, Object childListItem) {
        childViewHolder.setAnswer(childListItem.toString());
    }
}
