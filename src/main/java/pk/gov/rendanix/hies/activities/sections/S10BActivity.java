/*
 * Drives the part-B agricultural screen for one household member, whose answers are stored as rows
 * in three child tables (animals, home produce and livestock expenses) keyed by pcode, hhno,
 * member sno and an item code. When saved answers are imported, loadSectionData reads those rows
 * into three maps keyed by code, and the import strategy ticks the matching checked group inputs
 * in questions s10bg1 to s10bg3 and refills their sub-inputs. On save, the export methods turn
 * every ticked item into a row. The first save inserts all rows, while an update reloads the maps,
 * rewrites changed rows, inserts new ones and deletes rows whose item is no longer ticked.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.maps.S10BMap;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.HomeProduce;
import pk.gov.rendanix.hies.models.LivestockExpense;
import pk.gov.rendanix.hies.models.S10BModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.utils.SystemUtils;

public class S10BActivity extends MemberSection {
    /**
     * Stored rows for the current member, keyed by item code; filled by loadSectionData, and
     * during an update each matched entry is removed, so what remains is the set of rows to
     * delete.
     */
    protected Map<Object, DomesticAnimalValue> animalMap;
    /**
     * Same keying and lifecycle as animalMap, for rows behind question s10bg2.
     */
    protected Map<Object, HomeProduce> homeProduceMap;
    /**
     * Same keying and lifecycle as animalMap, for rows behind question s10bg3.
     */
    protected Map<Object, LivestockExpense> livestockExpenseMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 10B - AGRICULTURAL SHEET PART B");
    }

    /**
     * Submits three queries to the repository's executor and blocks on each future through
     * DatabaseUtils.getFutureValue, so all three maps are filled by the time it returns. If
     * selectRowsMappedBySQL throws NoSuchFieldException, the lambda returns null, and that map is
     * then null.
     */
    private void loadSectionData() {

        animalMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                final ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                // The table name is the model class's simple name, and the three key values are
                // bound as selection arguments rather than concatenated into the SQL.
                final String query = "SELECT * FROM `" + DomesticAnimalValue.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=? AND `sno`=?";
                final String[] selectionArgs = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo()), String.valueOf(getFormContext().getMemberID())};
                return database.selectRowsMappedBySQL("code", DomesticAnimalValue.class, query, selectionArgs);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return null;
        }));


        homeProduceMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                final ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                final String query = "SELECT * FROM `" + HomeProduce.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=? AND `sno`=?";
                final String[] selectionArgs = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo()), String.valueOf(getFormContext().getMemberID())};
                return database.selectRowsMappedBySQL("code", HomeProduce.class, query, selectionArgs);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return null;
        }));


        livestockExpenseMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                final ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                final String query = "SELECT * FROM `" + LivestockExpense.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=? AND `sno`=?";
                final String[] selectionArgs = new String[]{String.valueOf(getFormContext().getPCode()), String.valueOf(getFormContext().getHHNo()), String.valueOf(getFormContext().getMemberID())};
                return database.selectRowsMappedBySQL("code", LivestockExpense.class, query, selectionArgs);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return null;
        }));
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        // The import strategy runs when saved answers are restored into the map, and it loads the
        // stored rows before touching any question.
        QuestionnaireMap map = new S10BMap(questionnaireBuilder).setTradeStrategy(new QuestionnaireMap.ImportStrategy() {
            @Override
            public void importStrategy(QuestionnaireMap map) {

                loadSectionData();

                // Skipped when the member has no stored animal rows, so the question keeps its
                // default state.
                if (animalMap.size() > 0) {
                    Question question = map.getQuestion("s10bg1");
                    for (Askable ab : question.getAdapter().getAskables()) {
                        GroupInputChecked gab = (GroupInputChecked) ab;
                        // Extra 0 of each askable holds the item code, and it is looked up as a
                        // boxed Integer against the keys produced from the code column.
                        if (animalMap.containsKey(gab.getExtra(0).toInt())) {
                            DomesticAnimalValue value = animalMap.get(gab.getExtra(0).toInt());
                            // An answer of 1 in slot 0 marks the item as ticked, which is the same
                            // value exportAnimals tests before it builds a row.
                            gab.setAnswer(0, new ValueStore(1));
                            // Sub-inputs 0, 1 and 2 receive q1, q2 and q3a to q3d, which come back
                            // as answer indexes 1 to 6 in exportAnimals.
                            gab.getSubInputs()[0].setAnswer(0, valueStoreOrNull(value.q1));
                            gab.getSubInputs()[1].setAnswer(0, valueStoreOrNull(value.q2));
                            gab.getSubInputs()[2].setAnswers(valueStoreOrNull(value.q3a), valueStoreOrNull(value.q3b), valueStoreOrNull(value.q3c), valueStoreOrNull(value.q3d));
                            // The question becomes ANSWERED as soon as any one of its items is
                            // restored.
                            question.setState(QuestionStates.ANSWERED);
                        }
                    }
                }

                if (homeProduceMap.size() > 0) {
                    Question question = map.getQuestion("s10bg2");
                    for (Askable ab : question.getAdapter().getAskables()) {
                        GroupInputChecked gab = (GroupInputChecked) ab;
                        if (homeProduceMap.containsKey(gab.getExtra(0).toInt())) {
                            HomeProduce value = homeProduceMap.get(gab.getExtra(0).toInt());
                            gab.setAnswer(0, new ValueStore(1));
                            // The single sub-input takes a, b and c, which exportHomeProduce reads
                            // back from answer indexes 1 to 3.
                            gab.getSubInputs()[0].setAnswers(valueStoreOrNull(value.a), valueStoreOrNull(value.b), valueStoreOrNull(value.c));
                            question.setState(QuestionStates.ANSWERED);
                        }
                    }
                }

                if (livestockExpenseMap.size() > 0) {
                    Question question = map.getQuestion("s10bg3");
                    for (Askable ab : question.getAdapter().getAskables()) {
                        GroupInputChecked gab = (GroupInputChecked) ab;
                        if (livestockExpenseMap.containsKey(gab.getExtra(0).toInt())) {
                            LivestockExpense value = livestockExpenseMap.get(gab.getExtra(0).toInt());
                            gab.setAnswer(0, new ValueStore(1));
                            // The single sub-input takes a and b, which exportLivestockExpense
                            // reads back from answer indexes 1 and 2.
                            gab.getSubInputs()[0].setAnswers(valueStoreOrNull(value.a), valueStoreOrNull(value.b));
                            question.setState(QuestionStates.ANSWERED);
                        }
                    }
                }
            }
        });

        map.setNoSkippingWhileResuming();
        return map;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // Labels are looked up under the section key "10B" in the configured locale.
        return new LabelProvider(this, "10B", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S10BModel> constructQuestionnaireManager() {
        return new QuestionnaireManager<S10BModel>(this) {
            @Override
            public S10BModel exportPrimaryModel() {
                S10BModel model = new S10BModel();
                model.setFormContext(S10BActivity.this.getFormContext());

                // Takes the member's first S1B row by sno, and get(0) requires that row to exist.
                S1BModel employment = getViewModel().getSectionEntriesFor(S1BModel.class, S10BActivity.this.getFormContext(), "`sno`=" + S10BActivity.this.getFormContext().getMemberID()).get(0);

                // s10bq1 is 1 when s1bq2 lies between 7 and 10 inclusive, otherwise 2; for example
                // 8 gives 1, while 11 or null gives 2.
                model.s10bq1 = (employment.s1bq2 != null && employment.s1bq2 >= 7 && employment.s1bq2 <= 10) ? 1 : 2;
                // s10bq2 is 1 when either s1bq2 or s1bq91 equals 10, otherwise 2.
                model.s10bq2 = (employment.s1bq2 != null && employment.s1bq2 == 10) || (employment.s1bq91 != null && employment.s1bq91 == 10) ? 1 : 2;

                // s10bq0 is read from the first answer of question 0 only when s10bq2 is 2;
                // otherwise it is fixed at 1.
                model.s10bq0 = model.s10bq2 == 2 ? getQuestion(0).getAnswers()[0][0].toInt() : 1;
                return model;
            }
        };
    }

    @Override
    public boolean extractStoreSectionModel(final int section_status) throws InvalidQuestionStateException {

        // Fails before anything is written if any question is in an invalid state.
        if (!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        // Rows are written only when there is at least one question and either the section has
        // ended or more than one question exists; a single question in a section that has not
        // ended returns true without writing.
        if (mNavigationToolkit.getQuestionsOnlyCount() != 0 && (mQuestionnaireManager.isSectionEnded() || mNavigationToolkit.getQuestionsOnlyCount() != 1)) {
            boolean resultStatus = true;

            List<SectionModel> allModels = new ArrayList<>();

            List<DomesticAnimalValue> models = exportAnimals();
            // Each export method returns null when its question is not in the manager, and that
            // group then contributes no rows.
            if (models != null) {
                allModels.addAll(models);
            }

            List<HomeProduce> models2 = exportHomeProduce();
            if (models2 != null) {
                allModels.addAll(models2);
            }

            List<LivestockExpense> models3 = exportLivestockExpense();
            if (models3 != null) {
                allModels.addAll(models3);
            }

            int resultCount = 0;

            // Each insert that returns -1 counts as a failure, and the loop continues with the
            // remaining rows.
            for (SectionModel m : allModels) {
                long insertId = mViewModel.insertSection(m);
                if (insertId == -1) {
                    resultCount++;
                }
            }


            // The form context is persisted only when every child row was inserted, and a failure
            // is reported by toast without changing the result.
            if (resultCount == 0 && mViewModel.persistFormContext() == -1)
                mUXToolkit.showToast("Failed to persist form context!");

            // The result is true only when the parent save in super succeeds and no child insert
            // failed; resultStatus stays true throughout.
            return !(!super.extractStoreSectionModel(section_status) || resultCount != 0) && resultStatus;

        } else {
            return true;
        }
    }


    /**
     * Same gate and state check as extractStoreSectionModel, but reconciles the exported rows with
     * the stored ones instead of inserting every row.
     */
    @Override
    public boolean updateStoreSectionModel(final int section_status) throws InvalidQuestionStateException {

        if (!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        if (mNavigationToolkit.getQuestionsOnlyCount() != 0 && (mQuestionnaireManager.isSectionEnded() || mNavigationToolkit.getQuestionsOnlyCount() != 1)) {
            boolean resultStatus = true;
            // The stored rows are read again, so a save after a failed one matches what that one wrote
            loadSectionData();

            List<DomesticAnimalValue> animalValues = exportAnimals();
            List<HomeProduce> homeProduces = exportHomeProduce();
            List<LivestockExpense> livestockExpenses = exportLivestockExpense();

            int resultCount = 0;

            Integer affectedRow;

            if (animalValues != null) {
                for (DomesticAnimalValue model : animalValues) {
                    // A stored row with the same code is reused, and removing it from the map
                    // marks it as still wanted, so the delete step below leaves it alone.
                    if (animalMap.containsKey(model.code)) {
                        DomesticAnimalValue rm = animalMap.get(model.code);
                        animalMap.remove(rm.code);

                        // An unchanged row, compared while ignoring aid and ts_created, is skipped
                        // with no write and no failure count.
                        if (rm.isSame(model, "aid", "ts_created"))
                            continue;

                        // Copying the stored aid and creation time makes the update target the
                        // existing row, and only ts_updated gets a new timestamp.
                        model.aid = rm.aid;
                        model.ts_created = rm.ts_created;
                        model.ts_updated = SystemUtils.getUnixTs();
                        affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                    } else
                        affectedRow = (int) mViewModel.insertSection(model);

                    // A null from the update future or -1 from either path counts as a failure.
                    if (affectedRow == null || affectedRow == -1)
                        resultCount++;
                }
            }

            if (homeProduces != null) {

                for (HomeProduce model : homeProduces) {
                    if (homeProduceMap.containsKey(model.code)) {
                        // Same reuse-or-insert handling as the animal loop, applied to home
                        // produce rows.
                        HomeProduce rm = homeProduceMap.get(model.code);
                        homeProduceMap.remove(rm.code);

                        if (rm.isSame(model, "aid", "ts_created"))
                            continue;

                        model.aid = rm.aid;
                        model.ts_created = rm.ts_created;
                        model.ts_updated = SystemUtils.getUnixTs();
                        affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                    } else
                        affectedRow = (int) mViewModel.insertSection(model);

                    if (affectedRow == null || affectedRow == -1)
                        resultCount++;
                }
            }

            if (livestockExpenses != null) {
                for (LivestockExpense model : livestockExpenses) {
                    if (livestockExpenseMap.containsKey(model.code)) {
                        // Same reuse-or-insert handling as the animal loop, applied to livestock
                        // expense rows.
                        LivestockExpense rm = livestockExpenseMap.get(model.code);
                        livestockExpenseMap.remove(rm.code);

                        if (rm.isSame(model, "aid", "ts_created"))
                            continue;

                        model.aid = rm.aid;
                        model.ts_created = rm.ts_created;
                        model.ts_updated = SystemUtils.getUnixTs();
                        affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                    } else
                        affectedRow = (int) mViewModel.insertSection(model);

                    if (affectedRow == null || affectedRow == -1)
                        resultCount++;
                }
            }

            // Rows left in the maps were not exported again, so remove them from the database
            if (!animalMap.isEmpty() || !homeProduceMap.isEmpty() || !livestockExpenseMap.isEmpty())
                mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<DomesticAnimalValue>() {
                    // Deletes each leftover row by its aid, from the table named after its model
                    // class.
                    @Override
                    public DomesticAnimalValue execute(ModelBasedDatabaseHelper db) {
                        for (Object itemCode : animalMap.keySet()) {
                            db.getWritableDatabase().delete(animalMap.get(itemCode).getClass().getSimpleName(), "aid=?", new String[]{String.valueOf(animalMap.get(itemCode).aid)});
                        }

                        for (Object itemCode : homeProduceMap.keySet()) {
                            db.getWritableDatabase().delete(homeProduceMap.get(itemCode).getClass().getSimpleName(), "aid=?", new String[]{String.valueOf(homeProduceMap.get(itemCode).aid)});
                        }

                        for (Object itemCode : livestockExpenseMap.keySet()) {
                            db.getWritableDatabase().delete(livestockExpenseMap.get(itemCode).getClass().getSimpleName(), "aid=?", new String[]{String.valueOf(livestockExpenseMap.get(itemCode).aid)});
                        }
                        return null;
                    }

                    // Nothing is done with the result of the deletes.
                    @Override
                    public void postExecute(DomesticAnimalValue result) {

                    }
                });

            // Returns true only when the parent update succeeds and no child insert or update
            // failed.
            return !(!super.updateStoreSectionModel(section_status) || resultCount != 0) && resultStatus;

        } else {
            return true;
        }
    }

    /**
     * Builds one LivestockExpense row for each askable of s10bg3 whose slot 0 answer is 1; it
     * returns an empty list when none is ticked and null when the question is absent.
     */
    private List<LivestockExpense> exportLivestockExpense() {
        List<LivestockExpense> models = new ArrayList<LivestockExpense>();

        Question question = mQuestionnaireManager.getQuestion("s10bg3");
        if (question == null)
            return null;

        for (Askable ab : question.getAdapter().getAskables()) {
            GroupInput gab = (GroupInput) ab;
            ValueStore[] abAnswers = gab.getAnswers();
            // getAnswers flattens the checkbox and its sub-input, with slot 0 for the tick and
            // slots 1 and 2 for a and b.
            if (abAnswers[0].toInt() == 1) {
                LivestockExpense input = new LivestockExpense();
                input.setFormContext(getFormContext());
                input.code = gab.getExtra(0).toInt();
                input.a = intOrNull(abAnswers[1]);
                input.b = intOrNull(abAnswers[2]);
                // entry_status 2 is the same value that isMemberEligible requires of the member's
                // S1A row.
                input.entry_status = 2;

                models.add(input);
            }
        }
        return models;
    }

    /**
     * Builds one HomeProduce row for each ticked askable of s10bg2, returning null when the
     * question is absent.
     */
    private List<HomeProduce> exportHomeProduce() {
        List<HomeProduce> models = new ArrayList<HomeProduce>();

        Question question = mQuestionnaireManager.getQuestion("s10bg2");
        if (question == null)
            return null;

        for (Askable ab : question.getAdapter().getAskables()) {
            GroupInput gab = (GroupInput) ab;
            ValueStore[] abAnswers = gab.getAnswers();
            if (abAnswers[0].toInt() == 1) {
                HomeProduce input = new HomeProduce();
                input.setFormContext(getFormContext());
                input.code = gab.getExtra(0).toInt();
                // The unit is not an answer; it is copied from extra 1 of the askable.
                input.unit = gab.getExtra(1).toString();
                input.a = intOrNull(abAnswers[1]);
                input.b = intOrNull(abAnswers[2]);
                input.c = intOrNull(abAnswers[3]);
                input.entry_status = 2;

                models.add(input);
            }
        }
        return models;
    }

    /**
     * Builds one DomesticAnimalValue row for each ticked askable of s10bg1, mapping answer slots 1
     * to 6 onto q1, q2 and q3a to q3d, and returns null when the question is absent.
     */
    private List<DomesticAnimalValue> exportAnimals() {
        List<DomesticAnimalValue> models = new ArrayList<DomesticAnimalValue>();

        Question question = mQuestionnaireManager.getQuestion("s10bg1");
        if (question == null)
            return null;

        for (Askable ab : question.getAdapter().getAskables()) {
            GroupInput gab = (GroupInput) ab;
            ValueStore[] abAnswers = gab.getAnswers();
            if (abAnswers[0].toInt() == 1) {
                DomesticAnimalValue input = new DomesticAnimalValue();
                input.setFormContext(getFormContext());
                input.code = gab.getExtra(0).toInt();
                input.q1 = intOrNull(abAnswers[1]);
                input.q2 = intOrNull(abAnswers[2]);
                input.q3a = intOrNull(abAnswers[3]);
                input.q3b = intOrNull(abAnswers[4]);
                input.q3c = intOrNull(abAnswers[5]);
                input.q3d = intOrNull(abAnswers[6]);
                input.entry_status = 2;

                models.add(input);
            }
        }
        return models;
    }

    @Override
    protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                // The roster filter delegates to the static check so that other code can apply the
                // same rule.
                return isMemberEligible(member, viewModel);
            }

        };
    }


    /**
     * A member qualifies when its S1A row has entry_status 2, status 1 and s1aq10 1, and its first
     * S1B row has either s1bq1 1 with s1bq2 in 7 to 10, or s1bq9 1 with s1bq91 in 7 to 10. For
     * example, s1bq1 2 with s1bq9 1 and s1bq91 9 qualifies. A member with no S1B row never
     * qualifies.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        if (member == null)
            return false;

        List<S1BModel> s1b = viewModel.getSectionEntriesFor(S1BModel.class, viewModel.getFormContext(), "`sno`=" + member.getMemberId());

        S1BModel s1bModel = (s1b != null && !s1b.isEmpty()) ? s1b.get(0) : null;
        // The cast requires every roster entry passed in to be an S1AModel.
        S1AModel m = (S1AModel) member;
        return m.entry_status == 2 && member.status == 1 && m.s1aq10 == 1
                &&
                (s1bModel != null &&
                        ((s1bModel.s1bq1 != null && s1bModel.s1bq1 == 1 && s1bModel.s1bq2 != null && s1bModel.s1bq2 >= 7 && s1bModel.s1bq2 <= 10)
                        || (s1bModel.s1bq9 != null && s1bModel.s1bq9 == 1) && s1bModel.s1bq91 != null && s1bModel.s1bq91 >= 7 && s1bModel.s1bq91 <= 10)
                );

    }
}
