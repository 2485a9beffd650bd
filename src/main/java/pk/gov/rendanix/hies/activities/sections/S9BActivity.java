/*
 * Loads, shows and saves the Section 9B answers for one household, with one stored row per item
 * code holding fields a and b. constructMap reads the stored rows into modelsHashMap, and its
 * trade strategy copies them back into the matching inputs. exportItems turns every question not
 * in the UNLOCKED state back into models. extractStoreSectionModel inserts these models.
 * updateStoreSectionModel re-reads the stored rows, updates changed ones, inserts new ones and
 * deletes rows whose code no longer appears in the export.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.IDatabaseOperation;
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
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputCheckedKBI;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S9BMap;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.SystemUtils;

public class S9BActivity extends HouseholdSection {
    /**
     * Stored rows keyed by item code. updateStoreSectionModel reloads this map and removes each
     * code it matches, so after its loop the map holds only rows to delete.
     */
    protected Map<Object, S9BModel> modelsHashMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 9B - FINANCIAL  ASSETS AND LIABILITIES, LOANS AND CREDIT");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        questionnaireBuilder.setModel(null);

        // Runs the pcode and hhno query on the repository's executor and takes the future's value,
        // so the trade strategy below sees the stored rows before resuming.
        modelsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService()
                .submit(() -> {
                    try {
                        ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                        String sql = "SELECT * FROM `" + S9BModel.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=?";
                        String[] args = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo())};
                        return database.selectRowsMappedBySQL("code", S9BModel.class, sql, args);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    return null;
                }));

        QuestionnaireMap questionnaireMap = new S9BMap(questionnaireBuilder).setTradeStrategy((QuestionnaireMap questionnaireMap1) -> {
            // Only inputs whose first extra matches a stored code are filled; all others stay
            // blank.
            if (modelsHashMap.size() > 0) {
                for (Question question : questionnaireMap1.getQuestions()) {
                    if (question.getState() != QuestionStates.READ_ONLY && !(question instanceof QuestionHeader) && !(question instanceof QuestionActor)) {
                        for (Askable gic : question.getAdapter().getAskables()) {
                            GroupInput ab = (GroupInput) gic;
                            S9BModel m;

                            if (modelsHashMap.containsKey(ab.getExtra(0).toInt())) {
                                m = modelsHashMap.get(ab.getExtra(0).toInt());
                                if (m != null) {
                                    // GroupInputCheckedKBI inputs hold two answers, a and b; any
                                    // other grouped input takes only a as its first answer.
                                    if (gic instanceof GroupInputCheckedKBI) {
                                        gic.setAnswers(valueStoreOrNull(m.a), valueStoreOrNull(m.b));
                                    } else {
                                        gic.setAnswer(0, valueStoreOrNull(m.a));
                                    }
                                    // A single matched item marks the whole question answered, and
                                    // the first matched row becomes the resume model unless one is
                                    // already set.
                                    question.setState(QuestionStates.ANSWERED);
                                    if (mViewModel.getResumeModel() == null) {
                                        mViewModel.setResumeModel(m);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        questionnaireMap.setNoSkippingWhileResuming();
        return questionnaireMap;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "9B", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S9BModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S9BModel.class);
    }

    private List<S9BModel> exportItems() {
        List<S9BModel> items = new ArrayList<>();
        Question question;
        for (int i = 0; i < mQuestionnaireManager.getQuestions().size(); i++) {
            question = mQuestionnaireManager.getQuestion(i);
            // Questions still in the UNLOCKED state produce no rows, so updateStoreSectionModel
            // deletes any stored rows for their codes.
            if (question instanceof QuestionHeader || question instanceof QuestionActor
                    || question.getState() == QuestionStates.UNLOCKED) continue;
            for (Askable gic : question.getAdapter().getAskables()) {
                ValueStore[] vStores = gic.getAnswers();
                S9BModel m = new S9BModel();
                m.setFormContext(getFormContext());
                m.code = ((GroupInput) gic).getExtra(0).toInt();
                if (gic instanceof GroupInputCheckedKBI) {
                    // b is read only when a is 1. For example, a = 2 leaves b unset, and a null
                    // first answer leaves both fields unset.
                    if (vStores[0] != null && vStores[0].toInt() == 1) {
                        m.a = intOrNull(vStores[0]);
                        m.b = intOrNull(vStores[1]);
                    } else {
                        m.a = intOrNull(vStores[0]);
                    }
                    m.entry_status = 2;
                    items.add(m);
                } else {
                    m.a = intOrNull(vStores[0]);
                    m.entry_status = 2;
                    items.add(m);
                }
            }
        }
        return items;
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1))
            return true;
        List<S9BModel> models = exportItems();
        int failCount = 0;
        for (S9BModel model : models) {
            long insertId = mViewModel.insertSection(model);
            if (insertId == -1)
                failCount++;
        }
        if (failCount == 0 && mViewModel.persistFormContext() == -1) {
            mUXToolkit.showToast("Failed to persist form context!");
        }
        return failCount == 0;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1))
            return true;
        // The stored rows are read again, so a save after a failed one matches what that one wrote
        modelsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() ->
                mViewModel.getFormRepository().getDatabase().selectRowsMappedBySQL("code", S9BModel.class,
                        "SELECT * FROM `" + S9BModel.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=?",
                        new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo())})));
        List<S9BModel> transfers = exportItems();
        int failCount = 0;
        Integer affectedRow;
        for (S9BModel model : transfers) {
            // Each matched code is removed from the map before the equality check, so unchanged
            // rows also drop out of the map and are not deleted below.
            if (modelsHashMap.containsKey(model.code)) {
                S9BModel existing = modelsHashMap.get(model.code);
                modelsHashMap.remove(existing.code);
                if (existing.isSame(model, "aid", "ts_created")) {
                    continue;
                }
                // The stored aid and creation time carry over so the update replaces the existing
                // row, with only ts_updated refreshed.
                model.aid = existing.aid;
                model.ts_created = existing.ts_created;
                model.ts_updated = SystemUtils.getUnixTs();
                affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
            } else {
                // Codes with no stored row are inserted, and the long insert id is cast to int to
                // share affectedRow.
                affectedRow = (int) mViewModel.insertSection(model);

            }
            // A null future value or -1 counts as a failure, but the remaining items are still
            // written.
            if (affectedRow == null || affectedRow == -1) {
                failCount++;
            }
        }

        // Stored rows left in the map are no longer answered and get deleted
        if (modelsHashMap.size() > 0) {
            // Each leftover row is deleted by its aid through a database operation with no post
            // step; these deletions never add to failCount.
            for (Object itemCode : modelsHashMap.keySet()) {
                mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<S9BModel>() {
                    @Override
                    public S9BModel execute(ModelBasedDatabaseHelper database) {
                        database.getWritableDatabase().delete(S9BModel.class.getSimpleName(),
                                "aid=?",
                                new String[]{String.valueOf(modelsHashMap.get(itemCode).aid)});
                        return null;
                    }

                    @Override
                    public void postExecute(S9BModel result) {
                        // No post task required
                    }
                });
            }
        }

        // The form context is persisted only when every update and insert succeeded; a failure
        // there shows a toast but the method still returns true.
        if (failCount == 0 && mViewModel.persistFormContext() == -1) {
            mUXToolkit.showToast("Failed to persist form context!");
        }
        return failCount == 0;
    }
}
