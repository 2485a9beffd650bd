/*
 * Restores and saves this household's section 7 item rows, one S7Model per checked item code.
 * constructMap loads the stored rows for the current pcode and hhno into itemsHashMap, keyed by
 * code. The trade strategy then reads that map to tick and fill the matching group inputs. On
 * save, exportItemList turns every checked input back into a model. A first save inserts every
 * row. A later save reloads the map, updates changed rows, inserts new codes and deletes stored
 * codes that are no longer checked. In both cases the form context is persisted only when no row
 * failed.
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
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S7Map;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.SystemUtils;

public class S7Activity extends HouseholdSection {

    /**
     * Stored rows keyed by their code column. It is filled in constructMap and again in
     * updateStoreSectionModel, which removes each entry as it matches it, so the entries left over
     * are the codes to delete.
     */
    protected Map<Object, S7Model> itemsHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 7 - CONSUMPTION ITEMS OWNED / SOLD BY HOUSEHOLD");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder qb) {
        // No single model is bound to the builder; answers are restored item by item from
        // itemsHashMap by the trade strategy below.
        qb.setModel(null);

        // The query is submitted to the repository's executor, and getFutureValue hands back its
        // result as the map that the trade strategy reads.
        itemsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                ModelBasedDatabaseHelper helper = mViewModel.getFormRepository().getDatabase();
                String wheres = "SELECT * FROM `" + S7Model.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=?";
                String[] wheresArgs = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo())};
                return helper.selectRowsMappedBySQL("code", S7Model.class, wheres, wheresArgs);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            // Reached only when the code field lookup throws NoSuchFieldException.
            return null;
        }));

        // For each stored row whose code equals an input's first extra, the input is ticked
        // (answer 0 set to 1) and its first sub-input gets a, b and c. For example, a row with
        // code 12 fills the input whose extra 0 is 12 and marks its question ANSWERED.
        QuestionnaireMap questionnaireMap = new S7Map(this, qb).setTradeStrategy(qm -> {
            if (itemsHashMap.size() > 0) {
                for (Question question : qm.getQuestions()) {
                    // Read-only questions, headers and actors hold no item inputs to restore.
                    if (question.getState() == QuestionStates.READ_ONLY || question instanceof QuestionHeader || question instanceof QuestionActor)
                        continue;

                    for (GroupInput ab : (GroupInput[]) question.getAdapter().getAskables()) {
                        GroupInputChecked g = (GroupInputChecked) ab;
                        if (itemsHashMap.containsKey(g.getExtra(0).toInt())) {
                            S7Model model = itemsHashMap.get(g.getExtra(0).toInt());
                            g.setAnswer(0, new ValueStore(1));
                            g.getSubInputs()[0].setAnswers(valueStoreOrNull(model.a), valueStoreOrNull(model.b), valueStoreOrNull(model.c));
                            question.setState(QuestionStates.ANSWERED);

                            // Only the first matched row becomes the resume model; later matches
                            // leave it as it is.
                            if (mViewModel.getResumeModel() == null)
                                mViewModel.setResumeModel(model);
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
        return new LabelProvider(this, "7", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S7Model> constructQuestionnaireManager() {
        return new SectionManager<>(this, S7Model.class);
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // If the question statuses fail verification, nothing is written and the caller gets the
        // exception.
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        // A section with no questions, or an unfinished section with only one question, saves
        // nothing and reports success.
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;

        List<S7Model> s7ModelList = exportItemList();

        // An insert that returns -1 counts as a failure. The form context is persisted only when
        // every insert succeeded.
        int failCount = 0;
        for (S7Model model : s7ModelList) {
            long insertId = mViewModel.insertSection(model);
            if (insertId == -1L) failCount++;
        }

        if (failCount == 0)
            if (mViewModel.persistFormContext() == -1L) mUXToolkit.showToast("Failed to persist form context!");

        // The result reflects the row inserts only; a failed form-context persist just shows a
        // toast.
        return failCount == 0;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;

        // The stored rows are read again, so a save after a failed one matches what that one wrote
        itemsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() ->
                mViewModel.getFormRepository().getDatabase().selectRowsMappedBySQL("code", S7Model.class,
                        "SELECT * FROM `" + S7Model.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=?",
                        new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo())})));
        List<S7Model> s7ModelList = exportItemList();

        int failCount = 0;
        for (S7Model model : s7ModelList) {
            Integer affectedRow;
            if (itemsHashMap.containsKey(model.code)) {
                S7Model existing = itemsHashMap.get(model.code);
                // Removing the matched code leaves in the map only the stored codes that are
                // absent from the current answers.
                itemsHashMap.remove(existing.code);

                // Rows that isSame reports as equal (called with aid and ts_created) need no
                // write.
                if (existing.isSame(model, "aid", "ts_created")) continue;

                // The update keeps the stored row's id and creation time and stamps a new update
                // time.
                model.aid = existing.aid;
                model.ts_created = existing.ts_created;
                model.ts_updated = SystemUtils.getUnixTs();

                affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
            } else {
                // The long insert id is cast so both branches share affectedRow; -1 still marks a
                // failure.
                affectedRow = (int) mViewModel.insertSection(model);
            }
            // A null result from the update future counts as a failure, the same as -1.
            if (affectedRow == null || affectedRow == -1) failCount++;
        }

        // items left in the map are no longer selected, so delete them
        if (itemsHashMap.size() > 0) {
            // Each leftover code is deleted by its stored aid through executeDatabaseOperation.
            // These deletes do not add to failCount.
            for (Object itemCode : itemsHashMap.keySet()) {
                mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<S7Model>() {
                    @Override
                    public S7Model execute(ModelBasedDatabaseHelper db) {
                        db.getWritableDatabase().delete(S7Model.class.getSimpleName(), "aid=?", new String[]{String.valueOf(itemsHashMap.get(itemCode).aid)});
                        return null;
                    }

                    @Override
                    public void postExecute(S7Model result) {

                    }
                });
            }
        }

        if (failCount == 0)
            if (mViewModel.persistFormContext() == -1L) mUXToolkit.showToast("Failed to persist form context!");

        return failCount == 0;
    }

    /**
     * Builds one model per ticked group input (answer 0 equal to 1). The code comes from extra 0,
     * answers 1 to 3 become a, b and c, and entry_status is set to 2. Unticked inputs produce no
     * row.
     */
    private List<S7Model> exportItemList() {
        List<S7Model> items = new ArrayList<>();
        S7Model model;
        for (int i = 0; i < mQuestionnaireManager.getQuestions().size(); i++) {
            Question q = mQuestionnaireManager.getQuestion(i);

            // Headers, actors and questions still UNLOCKED contribute no rows.
            if (q instanceof QuestionHeader || q instanceof QuestionActor || q.getState() == QuestionStates.UNLOCKED)
                continue;

            for (GroupInput ab : ((GroupInput[]) q.getAdapter().getAskables())) {
                GroupInput groupInput = ab;
                ValueStore[] answers = groupInput.getAnswers();

                // if checked
                if (answers[0].toInt() == 1) {
                    model = new S7Model();
                    model.setFormContext(getFormContext());
                    model.code = groupInput.getExtra(0).toInt();
                    model.a = intOrNull(answers[1]);
                    model.b = intOrNull(answers[2]);
                    model.c = intOrNull(answers[3]);
                    model.entry_status = 2;
                    items.add(model);
                }
            }
        }
        return items;
    }
}
