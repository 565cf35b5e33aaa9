/*
 * Adds the reply's "data" array as a list of Question, which Gson leaves null when the key is
 * absent.
 */
package tech.belnetro.abrino.sync.general.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tech.belnetro.abrino.sync.general.classes.Question;

public class QuestionListResponse extends BaseResponse {
    @SerializedName("data")
    List<Question> questions;
    public List<Question> getQuestions() {
        return questions;
    }

}
