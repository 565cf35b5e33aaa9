/*
 * Shows the FAQ list fetched from the API and offers a button that opens AskQuestionActivity. The
 * @BindView fields are filled by FaqActivity_ViewBinding, which looks up each view by id.
 * loadQuestions switches between the progress bar and the try-again layout, and on a successful
 * result sets a QuestionAdapter over the returned questions.
 */
package tech.belnetro.abrino.sync.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.faq.adapter.QuestionAdapter;
import tech.belnetro.abrino.sync.general.activity.BaseActivity;
import tech.belnetro.abrino.sync.general.classes.Question;
import tech.belnetro.abrino.sync.general.network.ApiClient;
import tech.belnetro.abrino.sync.general.network.NetworkChecker;
import tech.belnetro.abrino.sync.general.network.QuestionListResponse;
import tech.belnetro.abrino.sync.general.utils.CustomToast;

public class FaqActivity extends BaseActivity {
    @BindView(R.id.rclQuestionList)
    RecyclerView rclQuestionList;
    @BindView(R.id.linTryAgain)
    LinearLayout linTryAgain;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.fabAskQuestion)
    FloatingActionButton fabAskQuestion;
    List<Question> questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);


        setActionIconsVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE);

        // loadQuestions uses progressBar and linTryAgain right away, so it relies on the bound
        // fields already being set when onCreate reaches this call.
        loadQuestions();
        setTitle(R.string.side_menu_faq);
        rclQuestionList.setLayoutManager(new LinearLayoutManager(this));

        fabAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AskQuestionActivity.createIntent(FaqActivity.this));
            }
        });


    }


    /**
     * There are four outcomes. Offline or a failed request hides the progress bar and shows
     * try-again. Result code 1 fills the list. Any other code shows try-again and the server's
     * message. A missing body only shows a toast and leaves try-again hidden.
     */
    public void loadQuestions() {

        if (NetworkChecker.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            linTryAgain.setVisibility(View.GONE);

            ApiClient.getInstance().fetchFaqList("android_sync", new Callback<QuestionListResponse>() {
                @Override
                public void onResponse(Call<QuestionListResponse> call, Response<QuestionListResponse> response) {

                    progressBar.setVisibility(View.GONE);

                    if (response != null && response.body() != null) {
                        if (response.body().getResultCode() == 1) {
                            // The list is kept in the field and handed to a new adapter on each
                            // success, which replaces any earlier adapter.
                            questions = response.body().getQuestions();
                            rclQuestionList.setAdapter(new QuestionAdapter(questions));
                            linTryAgain.setVisibility(View.GONE);

                        } else {
                            linTryAgain.setVisibility(View.VISIBLE);

                            CustomToast.show(response.body().getMessage());

                        }
                    } else {
                        CustomToast.show(getString(R.string.server_not_response));
                    }
                }


                @Override
                public void onFailure(Call<QuestionListResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    linTryAgain.setVisibility(View.VISIBLE);

                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            linTryAgain.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Builds the explicit intent used to open this screen.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FaqActivity.class);

        return intent;
    }

}
