package tech.belnetro.abrino.sync.general.classes;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One entry of /rest/faqlist. In the FAQ list the title is the parent row and the answer text its
 * only child.
 */
public class Question implements ParentListItem {
    @SerializedName("title")
    private String title;
    @SerializedName("answer")
    private String answer;

    public String getTitle() {
        return title;
    }

    @Override
    public List<?> getChildItemList() {
        return Collections.singletonList(answer);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
