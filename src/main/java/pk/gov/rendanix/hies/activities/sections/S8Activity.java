/*
 * Handles section 8 as two kinds of data. Questions whose index contains "q5", "g6" or "q2a" are
 * exported into one S8Model by the custom questionnaire manager and saved through the superclass.
 * Every other question yields Transfer rows, one for each item code. constructMap loads this
 * household's Transfer rows with status 1, keyed by code, and picks a resume model. Its trade
 * strategy writes stored b values back into the inputs. The save methods write the Transfer rows
 * first and then call the superclass for the primary model, and they succeed only if both parts
 * do.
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
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S8Map;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.SystemUtils;

public class S8Activity extends HouseholdSection {

    /**
     * Stored Transfer rows with status 1 for the current pcode and hhno, keyed by code. They are
     * read once in constructMap, and updateStoreSectionModel uses them to choose between update
     * and insert.
     */
    protected Map<Object, Transfer> transfersHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 8 - TRANSFERS RECEIVED AND PAID OUT");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder qb) {
        transfersHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                ModelBasedDatabaseHelper helper = mViewModel.getFormRepository().getDatabase();
                return helper.selectRowsMapped("code", Transfer.class, "`pcode`=? AND `hhno`=? AND `status`=?", new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo()), String.valueOf(1)});
            } catch (NoSuchFieldException e) {
                // The checked exception is rethrown unchecked, so a failed lookup surfaces through
                // the future instead of yielding a null map.
                throw new RuntimeException(e);
            }
        }));

        // A saved section entry is preferred as the resume model and is also bound to the builder.
        // Otherwise the first key in the map's iteration order supplies a Transfer as the resume
        // model, and the builder gets no model.
        if (mViewModel.getResumeModel() == null && !mViewModel.getSectionEntries().isEmpty()) {
            mViewModel.setResumeModel(mViewModel.getSectionEntries().get(0));
            qb.setModel(mViewModel.getSectionEntries().get(0));
        } else if (mViewModel.getResumeModel() == null && !transfersHashMap.isEmpty()) {
            mViewModel.setResumeModel(transfersHashMap.get(transfersHashMap.keySet().toArray()[0]));
        }

        // A keyboard input gets the stored b as answer 0, and its question is marked ANSWERED only
        // when setAnswer returns true. A radio-checked input gets its parent b, and each sub-input
        // with a stored row gets that row's b.
        return new S8Map(qb).setTradeStrategy(map -> {
            if (transfersHashMap == null || transfersHashMap.isEmpty()) return;

            for (Question q : map.getQuestions()) {
                // Non-transfer questions are filled from the primary model, not from this map.
                if (q instanceof QuestionHeader || isNonTransferQuestion(q))
                    continue;

                for (Askable ab : q.getAdapter().getAskables()) {
                    if (ab instanceof GroupInputKBI) {
                        GroupInputKBI kbi = (GroupInputKBI) ab;

                        if (transfersHashMap.containsKey(kbi.getExtra(0).toInt())) {
                            Transfer model = transfersHashMap.get(kbi.getExtra(0).toInt());
                            if (model == null) continue;
                            // A row with a null b leaves the input and the question state
                            // untouched.
                            if (model.b != null && kbi.setAnswer(0, valueStoreOrNull(model.b)))
                                q.setState(QuestionStates.ANSWERED);
                        }

                    } else if (ab instanceof GroupInputRadioChecked) {
                        GroupInputRadioChecked or = (GroupInputRadioChecked) ab;

                        if (transfersHashMap.containsKey(or.getExtra(0).toInt())) {
                            // get parent value
                            Transfer parentModel = transfersHashMap.get(or.getExtra(0).toInt());
                            if (parentModel != null && parentModel.b != null)
                                or.setAnswer(0, valueStoreOrNull(parentModel.b));

                            // get child values
                            for (GroupInput g : or.getSubInputs()) {
                                Transfer childModel = transfersHashMap.get(g.getExtra(0).toInt());
                                if (childModel == null || childModel.b == null) continue;
                                g.setAnswers(valueStoreOrNull(childModel.b));
                            }

                            // The question is marked answered whenever the parent code is stored,
                            // even if none of the b values were set.
                            q.setState(QuestionStates.ANSWERED);
                        }
                    }


                }

            }
        });

    }


    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "8", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S8Model> constructQuestionnaireManager() {
        // Only askables of non-transfer questions that have an answer are exported into a fresh
        // S8Model. If one askable's export throws, the exception is reported and the remaining
        // askables are still exported.
        return new QuestionnaireManager<S8Model>(this) {
            @Override
            public S8Model exportPrimaryModel() {
                S8Model primaryModel = new S8Model();
                for (Question q : mQuestions) {
                    if (isNonTransferQuestion(q)) {
                        for (Askable ab : q.getAdapter().getAskables()) {
                            if (ab.hasAnswer()) {
                                try {
                                    ab.exportAnswer(primaryModel);
                                } catch (Exception exception) {
                                    ExceptionReporter.handle(exception);
                                }
                            }
                        }
                    }
                }

                primaryModel.setFormContext(S8Activity.this.getFormContext());
                return primaryModel;
            }
        };
    }

    /**
     * The test is a substring match, so an index such as "q5b" or "xg6" also counts as
     * non-transfer.
     */
    public static boolean isNonTransferQuestion(Question q) {
        return q.getIndex().contains("q5")
                || q.getIndex().contains("g6")
                || q.getIndex().contains("q2a");
    }

    /**
     * Every askable of a transfer question yields a row, answered or not, and each radio-checked
     * parent is followed by one row per sub-input. A is 1 when answer 0 is above zero and 2
     * otherwise, and b always takes answer 0. For example, answer 0 = 5000 gives a = 1 and b =
     * 5000, while answer 0 = 0 gives a = 2.
     */
    private List<Transfer> exportTransfersList() {
        List<Transfer> models = new ArrayList<>();
        for (int i = 0; i < mQuestionnaireManager.getQuestions().size(); i++) {
            Question q = mQuestionnaireManager.getQuestion(i);

            if (q instanceof QuestionActor || q instanceof QuestionHeader || isNonTransferQuestion(q))
                continue;

            for (Askable ab : q.getAdapter().getAskables()) {
                ValueStore[] answers = ab.getAnswers();

                Transfer model = new Transfer();
                model.setFormContext(getFormContext());
                // The cast requires every askable of a transfer question to be a GroupInput.
                model.code = intOrNull(((GroupInput) ab).getExtra(0));

                // all radio checked yes no are handled here for both parent
                // and its children. children would be actually grandchildren.
                if (answers[0] != null && answers[0].toInt() > 0) {
                    model.a = 1; //(Received)
                    model.b = intOrNull(answers, 0);
                } else {
                    model.a = 2; //(NOT Received)
                    model.b = intOrNull(answers, 0);
                }
                model.entry_status = 2;

                models.add(model);

                // The sub-input rows follow the parent rows in the list and use the same a and b
                // rule.
                if (ab instanceof GroupInputRadioChecked) {
                    // loop through grandchildren
                    for (GroupInput subInput : ((GroupInputRadioChecked) ab).getSubInputs()) {
                        Transfer subModel = new Transfer();
                        subModel.setFormContext(getFormContext());
                        subModel.code = intOrNull(subInput.getExtra(0));

                        ValueStore[] aList = subInput.getAnswers();
                        if (aList[0] != null && aList[0].toInt() > 0) {
                            subModel.a = 1; //(Received)
                            subModel.b = intOrNull(aList, 0);
                        } else {
                            subModel.a = 2; //(NOT Received)
                            subModel.b = intOrNull(aList, 0);
                        }
                        subModel.entry_status = 2;
                        models.add(subModel);
                    }
                }
            }
        }
        return models;
    }

    /**
     * Treats a missing value as 0.
     */
    private int getValue(ValueStore number) {
        return number == null ? 0 : number.toInt();
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        // A section with no questions, or an unfinished section with only one question, saves
        // nothing and reports success.
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;

        int failCount = 0;
        // An insert that returns -1 counts as a failure. The form context is persisted only when
        // every insert succeeded.
        List<Transfer> transfers = exportTransfersList();
        for (Transfer model : transfers) {
            long insertId = mViewModel.insertSection(model);
            if (insertId == -1L) failCount++;
        }

        if (failCount == 0)
            if (mViewModel.persistFormContext() == -1L) mUXToolkit.showToast("Failed to persist form context!");

        // The superclass call is the left operand, so the primary model is saved even when some
        // transfer inserts failed.
        return super.extractStoreSectionModel(section_status) && failCount == 0;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if (qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1)) return true;

        int failCount = 0;
        List<Transfer> transfers = exportTransfersList();

        for (Transfer model : transfers) {
            Integer affectedRow;
            // The rows are only updated or inserted here; this method does not delete any stored
            // row.
            if (transfersHashMap.containsKey(model.code)) {
                // When isSame (called with aid and ts_created) reports the row as unchanged, no
                // write happens.
                if (transfersHashMap.get(model.code).isSame(model, "aid", "ts_created"))
                    continue;

                // The update reuses the stored id and creation time and stamps the current update
                // time.
                model.aid = transfersHashMap.get(model.code).aid;
                model.ts_created = transfersHashMap.get(model.code).ts_created;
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

        if (failCount == 0)
            if (mViewModel.persistFormContext() == -1L) mUXToolkit.showToast("Failed to persist form context!");

        // The superclass saves the primary model, and the result is true only if that save and
        // every transfer write succeeded.
        return super.updateStoreSectionModel(section_status) && failCount == 0;
    }
}
