/*
 * Holds one answer row of the expandable question list; it looks up the text view once in the
 * constructor so that setAnswer can update it on each bind.
 */
package tech.belnetro.abrino.sync.faq.adapter;

import android.view.View;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.customView.CustomTextView;

public class QuestionAnswerViewHolder extends com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder {

    private CustomTextView answerText;

    public QuestionAnswerViewHolder(View itemView) {
        super(itemView);
        answerText = (CustomTextView) itemView.findViewById(R.id.txtQuestionAnswer);
    }

    public void setAnswer(String answer) {
        answerText.setText(answer);
    }
}
