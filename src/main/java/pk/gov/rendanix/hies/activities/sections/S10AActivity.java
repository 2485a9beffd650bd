/*
 * Handles section 10A for eligible household members. Answers from two grouped questions, s10ag6
 * for crops and s10ag7 for agricultural inputs, are stored as separate CropProduction and
 * AgricultureInput rows beside the S10AModel saved by the base class. getAgriAndCropData loads
 * those rows for the current pcode, hhno and member into two maps keyed by item code. The map's
 * strategy uses them to prefill the questions, and updateStoreSectionModel uses them to reconcile.
 * A first save inserts every checked row. An update skips unchanged rows, updates changed ones,
 * inserts new codes and deletes codes no longer checked. isMemberEligible filters which members
 * this section is asked for.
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
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputCheckedKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.maps.S10AMap;
import pk.gov.rendanix.hies.models.AgricultureInput;
import pk.gov.rendanix.hies.models.CropProduction;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.SystemUtils;

public class S10AActivity extends MemberSection {
    /**
     * Stored crop rows keyed by their code column. The field is null when the query threw.
     * updateStoreSectionModel removes each matched code, so what is left marks rows to delete.
     */
    protected Map<Object, CropProduction> cropsHashMap;
    /**
     * Stored input rows for this section keyed by code, with the same null and leftover rules as
     * cropsHashMap.
     */
    protected Map<Object, AgricultureInput> inputsHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 10A - LAND UTILIZATION AND CROP HARVESTING");
    }

    /**
     * Both queries run on the repository's executor, and this method blocks on each result, so the
     * maps are filled when it returns. Each call replaces both maps with fresh reads.
     */
    private void getAgriAndCropData() {
        cropsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService()
                .submit(() -> {
                    try {
                        ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                        String s = "SELECT * FROM `" + CropProduction.class.getSimpleName() + "` " +
                                "WHERE `pcode`=? AND `hhno`=? AND `sno`=?";
                        String[] ss = new String[]{
                                String.valueOf(getFormContext().getPCode()),
                                String.valueOf(getFormContext().getHHNo()),
                                String.valueOf(getFormContext().getMemberID())
                        };
                        // Rows come back as a map keyed by the "code" column. On
                        // NoSuchFieldException the trace is printed and null is returned, leaving
                        // the field null.
                        return database.selectRowsMappedBySQL("code", CropProduction.class, s, ss);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    return null;
                }));
        inputsHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService()
                .submit(() -> {
                    try {
                        ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                        String s = "SELECT * FROM `" + AgricultureInput.class.getSimpleName() + "` " +
                                "WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `section`=?";
                        String[] ss = new String[]{
                                String.valueOf(getFormContext().getPCode()),
                                String.valueOf(getFormContext().getHHNo()),
                                String.valueOf(getFormContext().getMemberID()),
                                mMetaDataManifest.getSectionIdentifier(getSectionNumber())
                        };
                        return database.selectRowsMappedBySQL("code", AgricultureInput.class, s, ss);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }
                    return null;
                }));
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        QuestionnaireMap map = new S10AMap(questionnaireBuilder)
                .setTradeStrategy(map1 -> {
                    getAgriAndCropData();
                    if (cropsHashMap != null && !cropsHashMap.isEmpty()) {
                        Question question = map1.getQuestion("s10ag6");
                        for (GroupInput gic : ((GroupInputAdapter) question.getAdapter()).getAskables()) {
                            GroupInputChecked ab = (GroupInputChecked) gic;
                            // Extra 0 of each option holds its item code, matched against the
                            // stored row codes.
                            if (cropsHashMap.containsKey(ab.getExtra(0).toInt())) {
                                CropProduction c = cropsHashMap.get(ab.getExtra(0).toInt());
                                // Answer 0 set to 1 marks the option checked, the same flag
                                // exportCropList tests when saving.
                                ab.setAnswer(0, new ValueStore(1));
                                // The sub-input layout decides which stored columns apply. Three
                                // sub-inputs take q2a, q2b and q2c..q2e separately. A single grid
                                // with 4 cells takes q2b..q2e, and otherwise its 3 cells take
                                // q2c..q2e.
                                if (ab.getSubInputs().length == 3) { //AC,Branch,Tail
                                    ab.getSubInputs()[0].setAnswer(0, valueStoreOrNull(c.q2a)); //AC
                                    ab.getSubInputs()[1].setAnswers(valueStoreOrNull(c.q2b)); //Branch
                                    ab.getSubInputs()[2].setAnswers(
                                            valueStoreOrNull(c.q2c), //Tail*
                                            valueStoreOrNull(c.q2d), //Tail*
                                            valueStoreOrNull(c.q2e) //Tail*
                                    );
                                } else {
                                    if (((GroupInputGridKBI) ab.getSubInputs()[0]).getSubInputs().length == 4) {//Branch,Tail
                                        ab.getSubInputs()[0].setAnswers(
                                                valueStoreOrNull(c.q2b), //Branch (as gridsub)
                                                valueStoreOrNull(c.q2c), //Tail (as gridsub)
                                                valueStoreOrNull(c.q2d), //Tail (as gridsub)
                                                valueStoreOrNull(c.q2e) //Tail (as gridsub)
                                        );
                                    } else { //only tail
                                        ab.getSubInputs()[0].setAnswers(
                                                valueStoreOrNull(c.q2c), //Tail (as gridsub)
                                                valueStoreOrNull(c.q2d), //Tail (as gridsub)
                                                valueStoreOrNull(c.q2e) //Tail (as gridsub)
                                        );
                                    }
                                }
                                // Prefilled questions are marked answered so they count as already
                                // answered instead of waiting for input.
                                question.setState(QuestionStates.ANSWERED);
                            }
                        }
                    }
                    if (inputsHashMap != null && !inputsHashMap.isEmpty()) {
                        Question question = map1.getQuestion("s10ag7");
                        for (Askable gic : question.getAdapter().getAskables()) {
                            GroupInputCheckedKBI ab = (GroupInputCheckedKBI) gic;
                            if (inputsHashMap.containsKey(ab.getExtra(0).toInt())) {
                                AgricultureInput c = inputsHashMap.get(ab.getExtra(0).toInt());
                                // An input row is prefilled only when its value a is present;
                                // answer 1 receives that value.
                                if (c != null && c.a != null) {
                                    ab.setAnswer(0, new ValueStore(1));
                                    ab.setAnswer(1, valueStoreOrNull(c.a));
                                    question.setState(QuestionStates.ANSWERED);
                                }
                            }
                        }
                    }
                });
        return map;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "10A", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S10AModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S10AModel.class);
    }

    /**
     * First save of the section: every checked crop and input is inserted as a new row before the
     * base model is saved.
     */
    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        // Rows are written only when questions exist and either the section has ended or more than
        // one question is shown. With qCount 1 on an unfinished section, or qCount 0, nothing is
        // written and true is returned.
        if (qCount != 0 && (mQuestionnaireManager.isSectionEnded() || qCount != 1)) {
            List<CropProduction> models = exportCropList();
            int failCount = 0;
            for (CropProduction model : models) {
                // An insert id of -1 counts as a failed row; the loop continues so every failure
                // is counted.
                long insertId = mViewModel.insertSection(model);
                if (insertId == -1) {
                    failCount++;
                }
            }

            List<AgricultureInput> agriInputs = exportInputList();
            if (agriInputs != null && !agriInputs.isEmpty()) {
                for (AgricultureInput input : agriInputs) {
                    long id = mViewModel.insertSection(input);
                    if (id == -1) {
                        failCount++;
                    }
                }
            }

            // Any failed row returns false with the count shown, and the base S10AModel save is
            // not attempted.
            if (failCount > 0) {
                mUXToolkit.alert("Failed to save '" + failCount + "' entries into database");
                return false;
            }
            return super.extractStoreSectionModel(section_status) && failCount == 0;
        }
        return true;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        // Uses the same gate as extractStoreSectionModel, so both paths write under the same
        // question count and section state.
        if (qCount != 0 && (mQuestionnaireManager.isSectionEnded() || qCount != 1)) {
            // The stored rows are read again, so a save after a failed one matches what that one wrote
            getAgriAndCropData();
            int failCount = 0;
            List<CropProduction> crops = exportCropList();
            for (CropProduction model : crops) {
                Integer affectedRow;
                // Codes present in the stored map are updates, and other codes are new inserts.
                // Each matched code is removed so the map ends up holding only codes no longer
                // checked.
                if (cropsHashMap.containsKey(model.code)) {
                    CropProduction rm = cropsHashMap.get(model.code);
                    cropsHashMap.remove(rm.code);
                    // isSame ignores aid and ts_created, so a row with identical answers is
                    // skipped with no write.
                    if (rm.isSame(model, "aid", "ts_created")) {
                        continue;
                    }
                    // The stored aid and creation time are carried over so the update targets the
                    // existing row and keeps its creation time, and only ts_updated gets the
                    // current time.
                    model.aid = rm.aid;
                    model.ts_created = rm.ts_created;
                    model.ts_updated = SystemUtils.getUnixTs();
                    affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                } else {
                    affectedRow = (int) mViewModel.insertSection(model);
                }
                // A null future value or -1 counts as a failure, the same as a failed insert.
                if (affectedRow == null || affectedRow == -1) {
                    failCount++;
                }
            }
            List<AgricultureInput> inputs = exportInputList();
            for (AgricultureInput model : inputs) {
                Integer affectedRow;
                if (inputsHashMap.containsKey(model.code)) {
                    AgricultureInput rm = inputsHashMap.get(model.code);
                    inputsHashMap.remove(rm.code);
                    if (rm.isSame(model, "aid", "ts_created")) {
                        continue;
                    }
                    model.aid = rm.aid;
                    model.ts_created = rm.ts_created;
                    model.ts_updated = SystemUtils.getUnixTs();
                    affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                } else {
                    affectedRow = (int) mViewModel.insertSection(model);
                }
                if (affectedRow == null || affectedRow == -1) {
                    failCount++;
                }
            }

            // Entries still left in the maps were not answered anymore, delete them
            if (!cropsHashMap.isEmpty()) {
                for (Object itemCode : cropsHashMap.keySet()) {
                    // Each leftover code's row is deleted by its aid through a database operation
                    // whose postExecute does nothing. These deletes do not add to failCount.
                    mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<CropProduction>() {
                        @Override
                        public CropProduction execute(ModelBasedDatabaseHelper db) {
                            db.getWritableDatabase().delete(CropProduction.class.getSimpleName(),
                                    "aid=?",
                                    new String[]{String.valueOf(cropsHashMap.get(itemCode).aid)});
                            return null;
                        }

                        @Override
                        public void postExecute(CropProduction result) {
                        }
                    });
                }
            }
            if (!inputsHashMap.isEmpty()) {
                for (Object itemCode : inputsHashMap.keySet()) {
                    mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<AgricultureInput>() {
                        @Override
                        public AgricultureInput execute(ModelBasedDatabaseHelper db) {
                            db.getWritableDatabase().delete(AgricultureInput.class.getSimpleName(),
                                    "aid=?",
                                    new String[]{String.valueOf(inputsHashMap.get(itemCode).aid)});
                            return null;
                        }

                        @Override
                        public void postExecute(AgricultureInput result) {
                        }
                    });
                }
            }
            // The base section model is updated even when row writes failed; the result is true
            // only if both succeeded.
            return super.updateStoreSectionModel(section_status) && failCount == 0;
        }
        return true;
    }

    /**
     * Builds one CropProduction per checked crop option. The answer array length mirrors the
     * prefill layout: 6 answers fill q2a..q2e, 5 fill q2b..q2e, and any other length fills
     * q2c..q2e from indexes 1..3. For example, with 5 answers q2a stays null. The method returns
     * an empty list when s10ag6 is absent.
     */
    private List<CropProduction> exportCropList() {
        List<CropProduction> models = new ArrayList<>();
        Question question = mQuestionnaireManager.getQuestion("s10ag6");
        if (question == null) {
            return models;
        }
        for (GroupInput ab : ((GroupInputAdapter) question.getAdapter()).getAskables()) {
            ValueStore[] abAnswers = ab.getAnswers();
            // Answer 0 equal to 1 means the option is checked; unchecked options produce no row,
            // so update later deletes their stored rows.
            if (abAnswers[0].toInt() == 1) {
                CropProduction crop = new CropProduction();
                crop.setFormContext(getFormContext());
                crop.code = ab.getExtra(0).toInt();
                crop.q1 = intOrNull(abAnswers[0]); //Q1
                if (abAnswers.length == 6) {//0.Q1, 1.AC, 2.Branch, 3.Tail, 4.Tail, 5.Tail
                    crop.q2a = intOrNull(abAnswers[1]); //AC
                    crop.q2b = intOrNull(abAnswers[2]); //Branch
                    crop.q2c = intOrNull(abAnswers[3]); //Tail
                    crop.q2d = intOrNull(abAnswers[4]); //Tail
                    crop.q2e = intOrNull(abAnswers[5]); //Tail
                } else if (abAnswers.length == 5) { //0.Q1, 1.Branch, 2.Tail, 3.Tail, 4.Tail
                    crop.q2b = intOrNull(abAnswers[1]); //Branch
                    crop.q2c = intOrNull(abAnswers[2]); //Tail
                    crop.q2d = intOrNull(abAnswers[3]); //Tail
                    crop.q2e = intOrNull(abAnswers[4]); //Tail
                } else {//0.Q1, 1.Tail, 2.Tail, 3.Tail
                    crop.q2c = intOrNull(abAnswers[1]); //Tail
                    crop.q2d = intOrNull(abAnswers[2]); //Tail
                    crop.q2e = intOrNull(abAnswers[3]); //Tail
                }
                crop.entry_status = 2;
                models.add(crop);
            }
        }
        return models;
    }

    /**
     * Builds one AgricultureInput per checked option of s10ag7, with answer 1 as its value a. The
     * method returns an empty list when the question is absent.
     */
    private List<AgricultureInput> exportInputList() {
        List<AgricultureInput> models = new ArrayList<>();
        Question question = mQuestionnaireManager.getQuestion("s10ag7");
        if (question == null) {
            return models;
        }
        for (GroupInput ab : ((GroupInputAdapter) question.getAdapter()).getAskables()) {
            ValueStore[] abAnswers = ab.getAnswers();
            if (abAnswers[0].toInt() == 1) {
                AgricultureInput input = new AgricultureInput();
                input.setFormContext(getFormContext());
                input.code = ab.getExtra(0).toInt();
                input.a = intOrNull(abAnswers[1]);
                // Tagging the row with this section's identifier lets getAgriAndCropData find it
                // again on the next load.
                input.section = mMetaDataManifest.getSectionIdentifier(getSectionNumber());
                input.entry_status = 2;
                models.add(input);
            }
        }
        return models;
    }

    @Override
    protected MemberSection.MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }

    /**
     * Eligibility needs a completed S1A roster entry (entry_status 2, status 1, s1aq10 1) and an
     * S1B row. That row must have s1bq1 1 with s1bq2 in 7..9, or s1bq9 1 with s1bq91 in 7..9. For
     * example, s1bq1 1 with s1bq2 8 passes, while s1bq2 6 with s1bq9 null fails. A null member is
     * never eligible.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        if (member == null) {
            return false;
        }
        // Only the first S1B entry for this member's sno is used; with none, the member is
        // ineligible.
        List<S1BModel> s1b = viewModel.getSectionEntriesFor(S1BModel.class, viewModel.getFormContext(), "`sno`=" + member.getMemberId());
        S1BModel s1bModel = s1b != null && !s1b.isEmpty() ? s1b.get(0) : null;
        // The roster member is cast to S1AModel to read its entry status and s1aq10.
        S1AModel m = (S1AModel) member;
        return (m.entry_status == 2
                && member.status == 1
                && m.s1aq10 == 1
                && s1bModel != null
                && ((s1bModel.s1bq1 != null && s1bModel.s1bq1 == 1
                && s1bModel.s1bq2 != null && s1bModel.s1bq2 >= 7 && s1bModel.s1bq2 <= 9)
                || (s1bModel.s1bq9 != null && s1bModel.s1bq9 == 1
                && s1bModel.s1bq91 != null && s1bModel.s1bq91 >= 7 && s1bModel.s1bq91 <= 9)));
    }
}
