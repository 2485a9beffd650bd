/*
 * Drives real section maps inside TestSectionActivity to check how the navigation toolkit moves
 * through questions. Each test launches a section, optionally with a saved model to resume. It
 * then answers the newest shown question and confirms it, and reads which question indexes are
 * shown, their lock states, whether the section ended, and the computed totals. S3D covers the
 * routing cases: a validator jump, a skipped question, an ending answer, and rerouting after an
 * answer is changed. S7 covers totals.
 */
package pk.gov.rendanix.formbuilder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.S3DMap;
import pk.gov.rendanix.hies.maps.S7Map;
import pk.gov.rendanix.hies.models.S3DModel;

@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class NavigationToolkitTest {

    /**
     * Sets the static map hook and then builds the activity; a non-null model goes in as the
     * resume extra, so the section starts from its saved answers.
     */
    private static ActivitySection launch(BiFunction<ActivitySection, QuestionnaireBuilder, QuestionnaireMap> map, SectionModel resume) {
        TestSectionActivity.sMap = map;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSectionActivity.class);
        intent.putExtra("form_section_context", new FormContext("P1", 1, 0, 1, null));
        if (resume != null)
            intent.putExtra("action_form_model", resume);
        return Robolectric.buildActivity(TestSectionActivity.class, intent).setup().get();
    }

    private static ActivitySection launchS3D() {
        return launch((context, builder) -> new S3DMap(builder), null);
    }

    /**
     * Answers the open question and confirms it.
     */
    private static void answer(ActivitySection section, int code) {
        List<Question> shown = section.getQuestionnaireManager().getQuestions();
        // The last shown question is the open one, and its first askable takes the code.
        shown.get(shown.size() - 1).getAdapter().getAskables()[0].setAnswers(new ValueStore(code));
        // Confirms the open question and shows whatever the routing picks next.
        section.getNavigationToolkit().askNextQuestion();
    }

    private static List<String> shownIndexes(ActivitySection section) {
        List<String> indexes = new ArrayList<>();
        for (Question question : section.getQuestionnaireManager().getQuestions())
            indexes.add(question.getIndex());
        return indexes;
    }

    @Test
    public void validatorJumpSkipsToItsTarget() {
        ActivitySection section = launchS3D();
        answer(section, 1);

        // Answer 1 to s3dq1 jumps straight to s3dq4, so s3dq2 and s3dq3 are never shown.
        assertEquals(List.of("s3dq1", "s3dq4"), shownIndexes(section));
        // The confirmed question is locked and the newly shown one is left unlocked for input.
        assertEquals(QuestionStates.LOCKED, section.getQuestionnaireManager().getQuestion("s3dq1").getState());
        assertEquals(QuestionStates.UNLOCKED, section.getQuestionnaireManager().getQuestion("s3dq4").getState());
    }

    @Test
    public void preConditionSkipsQuestion() {
        ActivitySection section = launchS3D();
        answer(section, 1);
        answer(section, 4);

        // After s3dq4=4 the next shown question is s3dq6, so s3dq5's precondition kept it out.
        assertEquals(List.of("s3dq1", "s3dq4", "s3dq6"), shownIndexes(section));
    }

    @Test
    public void postConditionEndsSection() {
        ActivitySection section = launchS3D();
        answer(section, 2);
        // Answer 2 to s3dq1 leads to s3dq2 and does not end the section; answer 2 to s3dq2 does.
        assertFalse(section.getQuestionnaireManager().isSectionEnded());
        answer(section, 2);

        assertTrue(section.getQuestionnaireManager().isSectionEnded());
        List<Question> shown = section.getQuestionnaireManager().getQuestions();
        // An ended section shows an actor entry last, which getQuestionsOnlyCount leaves out,
        // giving 2.
        assertTrue(shown.get(shown.size() - 1) instanceof QuestionActor);
        assertEquals(2, section.getNavigationToolkit().getQuestionsOnlyCount());
    }

    @Test
    public void changedAnswerReroutesTheQuestionsAfterIt() {
        ActivitySection section = launchS3D();
        answer(section, 2);
        answer(section, 1);
        // With s3dq2=1 the route goes on to s3dq7.
        assertEquals(List.of("s3dq1", "s3dq2", "s3dq7"), shownIndexes(section));

        Question q2 = section.getQuestionnaireManager().getQuestion("s3dq2");
        // The locked question is reopened, answered again and confirmed directly instead of
        // through askNextQuestion.
        q2.unlock();
        q2.getAdapter().getAskables()[0].setAnswers(new ValueStore(2));
        section.getNavigationToolkit().confirmQuestion(q2);

        // Changing s3dq2 to 2 drops s3dq7 and ends the section, leaving the same two questions as
        // in postConditionEndsSection.
        assertTrue(section.getQuestionnaireManager().isSectionEnded());
        assertEquals(2, section.getNavigationToolkit().getQuestionsOnlyCount());
    }

    @Test
    public void verifyStatesRefusesUnconfirmedAnswer() {
        ActivitySection section = launchS3D();
        // A fresh section has no unconfirmed answer, so the check passes.
        assertTrue(section.getNavigationToolkit().verifyQuestionsStatuses());

        section.getQuestionnaireManager().getQuestion(0).getAdapter().getAskables()[0].setAnswers(new ValueStore(1));
        // An answer that is set but not confirmed fails the check until askNextQuestion confirms
        // it.
        assertFalse(section.getNavigationToolkit().verifyQuestionsStatuses());

        section.getNavigationToolkit().askNextQuestion();
        assertTrue(section.getNavigationToolkit().verifyQuestionsStatuses());
    }

    @Test
    public void resumeConfirmsSavedAnswersUpToFirstOpenQuestion() {
        S3DModel saved = new S3DModel();
        saved.s3dq1 = 1;
        saved.s3dq4 = 2;
        ActivitySection section = launch((context, builder) -> new S3DMap(builder), saved);

        // The saved s3dq1=1 and s3dq4=2 are replayed and locked, and s3dq5, the first question
        // without a saved answer, is left open.
        assertEquals(List.of("s3dq1", "s3dq4", "s3dq5"), shownIndexes(section));
        assertEquals(QuestionStates.LOCKED, section.getQuestionnaireManager().getQuestion("s3dq4").getState());
        // getAnswerFrom returns rows of values, and [0][0] is the first value, the saved 2.
        assertEquals(2, section.getQuestionnaireManager().getAnswerFrom("s3dq4")[0][0].toInt());
        assertEquals(QuestionStates.UNLOCKED, section.getQuestionnaireManager().getQuestion("s3dq5").getState());
    }

    @Test
    public void lockingQuestionRecomputesTotals() {
        ActivitySection section = launch(S7Map::new, null);
        // Askable 1 of the first question is a checked group; it is checked, and its first
        // sub-input gets three values, the last of them 250.
        GroupInputChecked item = (GroupInputChecked) section.getQuestionnaireManager().getQuestion(0).getAdapter().getAskables()[1];
        item.setAnswer(0, new ValueStore(1));
        item.getSubInputs()[0].setAnswers(new ValueStore(1), new ValueStore(2), new ValueStore(250));
        section.getNavigationToolkit().askNextQuestion();

        // The totals question is the last one in the map, taken by position.
        Question totals = section.getMap().getQuestion(section.getMap().getQuestionCount() - 1);
        // Column 3 of the first totals row holds the 250 entered, recomputed when the first
        // question was locked.
        assertEquals(250, totals.getAnswers()[0][3].toInt());
    }
}
