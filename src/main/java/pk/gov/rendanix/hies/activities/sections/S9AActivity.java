/*
 * Loads, shows and saves the Section 9A answers for one household, with one stored row per
 * property item keyed by its code. constructMap reads the household's stored rows into
 * itemsHashMap before the map is built. Its trade strategy then copies those rows into the
 * matching grouped inputs and marks their questions answered. exportItems turns the current
 * answers back into one model per item. extractStoreSectionModel inserts all of them, while
 * updateStoreSectionModel compares them with itemsHashMap to update changed rows and insert new
 * ones.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputRBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S9AMap;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.SystemUtils;

public class S9AActivity extends HouseholdSection {
    /**
     * Stored rows of this household keyed by item code, set in constructMap; it is null when the
     * query task throws NoSuchFieldException and yields null, and updateStoreSectionModel compares
     * exported models against it.
     */
    protected Map<Object, S9AModel> itemsHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle("Section 9A - PROPERTY OWNED BY HOUSEHOLD MEMBERS");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        // The query runs on the repository's executor and its future's value is taken here, so the
        // stored rows are in place before the map and its trade strategy are built; rows must
        // match both the pcode and the hhno of the current form context.
        itemsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService()
                .submit(() -> {
                    try {
                        ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                        String sql = "SELECT * FROM `" + S9AModel.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=?";
                        String[] args = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo())};
                        // Rows come back keyed by their code column, which is the number each
                        // input carries as its first extra.
                        return database.selectRowsMappedBySQL("code", S9AModel.class, sql, args);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    return null;
                }));


        return new S9AMap(questionnaireBuilder)
                .setTradeStrategy(questionnaireMap -> {
                    // With no stored rows nothing is filled in, so a household with no saved 9A
                    // data starts blank.
                    if (itemsHashMap != null && !itemsHashMap.isEmpty()) {
                        for (Question question : questionnaireMap.getQuestions()) {
                            // Read-only questions, headers and actors are left alone; every other
                            // question's askables are cast to GroupInputRadioChecked, so each of
                            // them must be one.
                            if (question.getState() != QuestionStates.READ_ONLY
                                    && !(question instanceof QuestionHeader)
                                    && !(question instanceof QuestionActor)) {
                                for (Askable gic : question.getAdapter().getAskables()) {
                                    GroupInputRadioChecked ab = (GroupInputRadioChecked) gic;
                                    S9AModel model;
                                    if (itemsHashMap.containsKey(ab.getExtra(0).toInt())) {
                                        model = itemsHashMap.get(ab.getExtra(0).toInt());
                                        // Items whose stored q1 is null are skipped, and their
                                        // question keeps its current state.
                                        if (model == null || model.q1 == null) continue;
                                        ab.setAnswer(0, valueStoreOrNull(model.q1));

                                        // Follow-up answers are restored only when q1 is 1; for
                                        // any other q1 value only the first answer is set.
                                        if (model.q1 == 1) {
                                            // index starts at -1 and is pre-incremented, so the q2
                                            // answers use sub input 0 only when that input is one
                                            // of the two q2 types; otherwise q3 lands in sub input
                                            // 0 and q4 to q6 move down one slot. For example, with
                                            // a GroupInputRBI first, q2a goes to 0, q3 to 1, q4 to
                                            // 2, q5 to 3 and q6 to 4.
                                            int index = -1;

                                            if (ab.getSubInputs()[0] instanceof GroupInputRadioChecked) {
                                                ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q2a), valueStoreOrNull(model.q2b));
                                            } else if (ab.getSubInputs()[0] instanceof GroupInputRBI) {
                                                ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q2a));
                                            }
                                            ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q3a), valueStoreOrNull(model.q3b), valueStoreOrNull(model.q3c), valueStoreOrNull(model.q3d));
                                            ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q4));
                                            ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q5));
                                            ab.getSubInputs()[++index].setAnswers(valueStoreOrNull(model.q6));

                                        }
                                        // The question is marked answered once any of its items
                                        // matched a stored row, and the first matched row becomes
                                        // the resume model unless one is already set.
                                        question.setState(QuestionStates.ANSWERED);
                                        if (mViewModel.getResumeModel() == null) {
                                            mViewModel.setResumeModel(model);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }).setNoSkippingWhileResuming();
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "9A", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S9AModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S9AModel.class);
    }

    /**
     * Builds one model per askable of every non-header, non-actor question, whatever its state.
     * Each model takes its code from the input's first extra and gets entry_status 2.
     */
    private List<S9AModel> exportItems() {
        List<S9AModel> items = new ArrayList<>();

        for (int i = 0; i < mQuestionnaireManager.getQuestions().size(); i++) {
            Question question = mQuestionnaireManager.getQuestion(i);
            if (question instanceof QuestionHeader || question instanceof QuestionActor)
                continue;
            for (Askable ab : question.getAdapter().getAskables()) {
                ValueStore[] abAnswers = ab.getAnswers();
                S9AModel model = new S9AModel();
                model.setFormContext(getFormContext());
                model.code = ((GroupInputRadioChecked) ab).getExtra(0).toInt();
                model.q1 = intOrNull(abAnswers[0]);
                // Answers past q1 are read only when q1 is 1, so all other items are stored with
                // only code and q1 set.
                if (model.q1 != null && model.q1 == 1) {
                    // The answer count tells which of the q2 inputs this item has
                    if (abAnswers.length == 10) {
                        model.q2a = intOrNull(abAnswers[1]);
                        // q2b is the only value here read as a double.
                        model.q2b = abAnswers[2] != null ? abAnswers[2].toDouble() : null;
                        model.q3a = intOrNull(abAnswers[3]);
                        model.q3b = intOrNull(abAnswers[4]);
                        model.q3c = intOrNull(abAnswers[5]);
                        model.q3d = intOrNull(abAnswers[6]);
                        model.q4 = intOrNull(abAnswers[7]);
                        model.q5 = intOrNull(abAnswers[8]);
                        model.q6 = intOrNull(abAnswers[9]);
                    } else if (abAnswers.length == 9) {
                        model.q2a = intOrNull(abAnswers[1]);
                        model.q3a = intOrNull(abAnswers[2]);
                        model.q3b = intOrNull(abAnswers[3]);
                        model.q3c = intOrNull(abAnswers[4]);
                        model.q3d = intOrNull(abAnswers[5]);
                        model.q4 = intOrNull(abAnswers[6]);
                        model.q5 = intOrNull(abAnswers[7]);
                        model.q6 = intOrNull(abAnswers[8]);
                    } else if (abAnswers.length == 8) {
                        model.q3a = intOrNull(abAnswers[1]);
                        model.q3b = intOrNull(abAnswers[2]);
                        model.q3c = intOrNull(abAnswers[3]);
                        model.q3d = intOrNull(abAnswers[4]);
                        model.q4 = intOrNull(abAnswers[5]);
                        model.q5 = intOrNull(abAnswers[6]);
                        model.q6 = intOrNull(abAnswers[7]);
                    }
                }
                model.entry_status = 2;
                items.add(model);
            }
        }

        return items;
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;
        List<S9AModel> items = exportItems();
        int failCount = 0;
        for (S9AModel model : items) {
            long insertId = mViewModel.insertSection(model);
            if (insertId == -1) {
                failCount++;
            }
        }
        if (failCount == 0 && mViewModel.persistFormContext() == -1)
            mUXToolkit.showToast("Failed to persist form context!");
        return failCount == 0;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;

        List<S9AModel> items = exportItems();
        int failCount = 0;
        Integer affectedRow;
        for (S9AModel model : items) {
            if (itemsHashMap.containsKey(model.code)) {
                // A row equal to its stored one apart from aid and ts_created is not written
                // again.
                if (itemsHashMap.get(model.code).isSame(model, "aid", "ts_created")) {
                    continue;
                }
                // Keeping the stored aid and creation time makes the update hit the existing row,
                // and only ts_updated gets a new value.
                model.aid = itemsHashMap.get(model.code).aid;
                model.ts_created = itemsHashMap.get(model.code).ts_created;
                model.ts_updated = SystemUtils.getUnixTs();
                affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
            } else {
                // Items with no stored row are inserted; the long insert id is cast to int so that
                // both paths share affectedRow.
                affectedRow = (int) mViewModel.insertSection(model);
            }

            // A null future value or -1 from either path counts as one failure, but the loop
            // carries on with the remaining items.
            if (affectedRow == null || affectedRow == -1)
                failCount++;
        }

        if (failCount == 0 && mViewModel.persistFormContext() == -1)
            mUXToolkit.showToast("Failed to persist form context!");
        return failCount == 0;
    }
}
