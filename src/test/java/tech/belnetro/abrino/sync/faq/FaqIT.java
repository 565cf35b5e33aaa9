/*
 * Tests the FAQ screen and the ask-a-question form with Robolectric against the stub server. The
 * server stores each question in the account's inquiries.txt under Stub.DIR, and the tests read
 * that file to see what was sent.
 */
package tech.belnetro.abrino.sync.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tech.belnetro.abrino.sync.Phone;
import tech.belnetro.abrino.sync.R;
import tech.belnetro.abrino.sync.general.database.AppPreferences;
import tech.belnetro.abrino.sync.setting.SettingActivity;
import tech.belnetro.scs_sdk.Stub;

/** Jobs 42 and 43: the questions and answers from Settings, and asking a question of support. */
@RunWith(RobolectricTestRunner.class)
public class FaqIT {

    private String phone;

    @Before
    public void startedApp() throws Exception {
        Phone.boot();
        phone = Phone.signedIn();
        AppPreferences.getInstance(Phone.app).setRegisterToken(true);
    }

    private Path inquiries() {
        return Stub.DIR.resolve("users").resolve(phone).resolve("inquiries.txt");
    }

    private AskQuestionActivity ask(String subject, String question) throws Exception {
        // Walks the real path: Settings opens the FAQ, its button opens the form, and the form is
        // filled and sent. The screen is returned without waiting for the reply, so callers do
        // their own waiting.
        Robolectric.buildActivity(SettingActivity.class).setup().get().showFaqPage(null);
        FaqActivity faq = Phone.open(FaqActivity.class);
        faq.fabAskQuestion.performClick();
        AskQuestionActivity screen = Phone.open(AskQuestionActivity.class);
        ((TextView) screen.findViewById(R.id.edt_subject)).setText(subject);
        ((TextView) screen.findViewById(R.id.edt_Question)).setText(question);
        screen.findViewById(R.id.btnSend).performClick();
        return screen;
    }

    @Test
    public void listsTheQuestionsWithTheirAnswers() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup().get().showFaqPage(null);
        FaqActivity faq = Phone.open(FaqActivity.class);
        RecyclerView list = faq.rclQuestionList;
        // The adapter is set once the questions arrive, and six are listed.
        Phone.waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getItemCount());

        Phone.waitFor(() -> list.getChildCount() > 0);
        assertEquals("How do I upload a file?", ((TextView) list.getChildAt(0).findViewById(R.id.txtQuestionTitle)).getText().toString());
        // Tapping the first question adds one item, its answer, so the count grows from 6 to 7.
        list.getChildAt(0).performClick();
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void sendsAQuestion() throws Exception {
        AskQuestionActivity screen = ask("Quota", "How much space do I have?");
        // Sending closes the form. The stored line holds the subject and question tab-separated,
        // after a leading field.
        Phone.waitFor(screen::isFinishing);
        assertEquals(Phone.app.getString(R.string.questionAddSuccess), ShadowToast.getTextOfLatestToast());
        String sent = new String(Files.readAllBytes(inquiries()), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("\tQuota\tHow much space do I have?"));
    }

    @Test
    public void aBlankSubjectIsNotSent() throws Exception {
        // A subject of spaces counts as empty: the fill-all-fields toast shows, the form stays
        // open and nothing reaches the server.
        AskQuestionActivity screen = ask("  ", "How much space do I have?");
        assertEquals(Phone.app.getString(R.string.fillAllField), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(Files.exists(inquiries()));
    }
}
