/*
 * Runs the Section 11A sheet for non-agricultural establishments, where each eligible member can
 * fill several sheets told apart by an iteration number (ino). When a stored sheet is resumed, the
 * trade strategy loads that sheet's GeneralTransaction and MaterialExpenseProductRevenue rows,
 * keyed by item code, and ticks and fills the matching items of s11aq1, s11ag4 and s11aq2. On
 * save, exportExpenses and exportMaterials turn every ticked item into a row. A first save inserts
 * all of them. A later save compares them with freshly loaded rows, then replaces the changed
 * ones, inserts the new ones and deletes the ones no longer ticked. expenseMap and
 * materialExpenseMap are the state shared by the loading, pre-filling and updating steps, and
 * updateStoreSectionModel removes entries from them as it goes.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.activities.MemberSectionIterative;
import pk.gov.rendanix.hies.maps.S11AMap;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.SystemUtils;

public class S11AActivity extends MemberSectionIterative {
    /**
     * Stored expense rows of the current sheet, keyed by the "code" column. loadExpensesData sets
     * this map, and updateStoreSectionModel removes each entry it matches, so the entries left
     * over are the rows to delete. It is null when nothing was loaded or the query threw.
     */
    protected Map<Object, GeneralTransaction> expenseMap;
    protected Map<Object, MaterialExpenseProductRevenue> materialExpenseMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 11A - NON-AGRICULTURAL ESTABLISHMENT");
    }

    /**
     * Submits two queries to the repository's executor and blocks on each future in turn. Both
     * filter on the form's pcode, hhno, member id (sno) and the resumed sheet's iteration number.
     * A new sheet has no resume model, so the method returns before querying and both maps keep
     * their previous values.
     */
    private void loadExpensesData(){
        if(mViewModel.getResumeModel() == null)
            return;
        expenseMap = DatabaseUtils.getFutureValue(
                mViewModel.getFormRepository().getExecutorService().submit(
                        ()->{
                            try {
                                ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                                // The table name is the model class's simple name, and every key
                                // value is bound as a string parameter.
                                String sql = "SELECT * FROM `" + GeneralTransaction.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `ino`=?";
                                String[] params = new String[]{
                                        String.valueOf(getFormContext().getPCode()),
                                        String.valueOf(getFormContext().getHHNo()),
                                        String.valueOf(getFormContext().getMemberID()),
                                        String.valueOf(((SectionMemberIterativeModel) mViewModel.getResumeModel()).getIterationNumber())
                                };
                                // Rows come back mapped by their "code" column, and the lookups
                                // below use each item's extra(0) as an int. A NoSuchFieldException
                                // is printed and the map becomes null.
                                return database.selectRowsMappedBySQL("code", GeneralTransaction.class, sql, params);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                )
        );
        // Same query shape as the expense load, run against the material table.
        materialExpenseMap = DatabaseUtils.getFutureValue(
                mViewModel.getFormRepository().getExecutorService().submit(
                        ()->{
                            try {
                                ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
                                String sql = "SELECT * FROM `" + MaterialExpenseProductRevenue.class.getSimpleName() + "` WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `ino`=?";
                                String[] params = new String[]{
                                        String.valueOf(getFormContext().getPCode()),
                                        String.valueOf(getFormContext().getHHNo()),
                                        String.valueOf(getFormContext().getMemberID()),
                                        String.valueOf(((SectionMemberIterativeModel) mViewModel.getResumeModel()).getIterationNumber())
                                };
                                return database.selectRowsMappedBySQL("code", MaterialExpenseProductRevenue.class, sql, params);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                )
        );
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        QuestionnaireMap map = new S11AMap(questionnaireBuilder)
                .setTradeStrategy(map1 -> {
                    // The rows are read at this point, so the pre-fill always reflects what the
                    // database holds for this member and sheet.
                    loadExpensesData();

                    if(expenseMap != null && !expenseMap.isEmpty()){
                        for(Question question: map1.getQuestions()){
                            // Only these two questions hold GeneralTransaction items, and every
                            // other question is left as built.
                            if(!question.getIndex().equalsIgnoreCase("s11aq1") && !question.getIndex().equalsIgnoreCase("s11ag4"))
                                continue;

                            for(Askable gic: question.getAdapter().getAskables()){
                                // Each askable here is cast to GroupInputChecked, so these
                                // questions must hold only checked group inputs.
                                GroupInputChecked ab = (GroupInputChecked) gic;
                                if(expenseMap.containsKey(ab.getExtra(0).toInt())){
                                    GeneralTransaction c = expenseMap.get(ab.getExtra(0).toInt());
                                    // Setting answer slot 0 to 1 ticks the item, which is the same
                                    // flag exportExpenses tests. The first sub-input then gets a,
                                    // b and c in the order in which exportExpenses reads answers 1
                                    // to 3.
                                    ab.setAnswer(0, new ValueStore(1));
                                    ab.getSubInputs()[0].setAnswers(
                                            valueStoreOrNull(c.a),
                                            valueStoreOrNull(c.b),
                                            valueStoreOrNull(c.c)
                                    );
                                    // The question is marked answered as soon as one stored item
                                    // matches, and items with no stored row stay unticked.
                                    question.setState(QuestionStates.ANSWERED);
                                }
                            }
                        }
                    }

                    if(materialExpenseMap != null && !materialExpenseMap.isEmpty()){
                        // s11aq2 holds the material items. An item with two sub-inputs also
                        // carries q1 and __q1, so its flat answers read [tick, q1, __q1, q2a, q2b,
                        // q2c]. An item with one sub-input reads [tick, q2a, q2b, q2c], which
                        // matches the indexes exportMaterials uses.
                        Question question = map1.getQuestion("s11aq2");
                        for(Askable gic: question.getAdapter().getAskables()) {
                            GroupInputChecked ab = (GroupInputChecked) gic;
                            if (materialExpenseMap.containsKey(ab.getExtra(0).toInt())) {
                                MaterialExpenseProductRevenue c = materialExpenseMap.get(ab.getExtra(0).toInt());
                                ab.setAnswer(0, new ValueStore(1));

                                if(ab.getSubInputs().length == 2){
                                    ab.getSubInputs()[0].setAnswers(
                                            valueStoreOrNull(c.q1),
                                            valueStoreOrNull(c.__q1)
                                    );
                                    ab.getSubInputs()[1].setAnswers(
                                            valueStoreOrNull(c.q2a),
                                            valueStoreOrNull(c.q2b),
                                            valueStoreOrNull(c.q2c)
                                    );
                                } else {
                                    ab.getSubInputs()[0].setAnswers(
                                            valueStoreOrNull(c.q2a),
                                            valueStoreOrNull(c.q2b),
                                            valueStoreOrNull(c.q2c)
                                    );
                                }
                                question.setState(QuestionStates.ANSWERED);
                            }
                        }
                    }
                })
                ;
        map.setNoSkippingWhileResuming();
        return map;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "11A", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S11AModel> constructQuestionnaireManager() {
        // Builds the primary S11AModel and copies ocpType and ino from the resume model, so a
        // resume model must be present when this export runs. entry_status becomes 2 once the
        // section has ended and 1 otherwise.
        return new SectionManager<S11AModel>(this, S11AModel.class){
            @Override
            public S11AModel exportPrimaryModel() {
                S11AModel model = super.exportPrimaryModel();
                S11AModel resumeModel = (S11AModel) mViewModel.getResumeModel();
                model.ocpType = resumeModel.ocpType;
                model.ino = resumeModel.ino;
                model.entry_status = this.isSectionEnded()? 2: 1;
                return model;
            }
        };
    }

    /**
     * Picks the sheet number before writing. A new sheet takes the highest stored iteration plus
     * one, so with sheets 1 and 2 stored it gets 3, and a resumed sheet keeps its own number. The
     * write is a replace whose future is awaited. A null id becomes -1, which is both stored in
     * aid and returned, and callers count -1 as a failed row.
     */
    protected long insertAdditionalModel(SectionMemberIterativeModel model){
        if(mViewModel.getResumeModel() == null)
            model.ino = mViewModel.getMaxIterationNumber() + 1;
        else
            model.ino = ((SectionMemberIterativeModel) mViewModel.getResumeModel()).getIterationNumber();

        Long insertID = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().replace(model));
        model.aid = insertID == null? -1 : insertID;
        return model.aid;
    }

    @Override
    public boolean extractStoreSectionModel(int section_status)
            throws InvalidQuestionStateException {

        // An invalid question status throws before any row is written.
        if(!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        // Nothing is written when there are no questions, or when the section has not ended and
        // only one question has been reached. Both cases report success.
        if(qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1))
            return true;

        List<SectionModel> allModels = new ArrayList<>();
        List<GeneralTransaction> models = exportExpenses();
        allModels.addAll(models);
        List<MaterialExpenseProductRevenue> models2 = exportMaterials();
        allModels.addAll(models2);
        int failCount = 0;

        // Every row is written on its own and failures are only counted, so rows that succeeded
        // stay stored even when others fail.
        for(SectionModel model: allModels){
            long insertId = insertAdditionalModel((SectionMemberIterativeModel) model);
            if(insertId == -1) failCount++;
        }

        // Any failed row stops the save before the primary section model is stored.
        if(failCount != 0) {
            mUXToolkit.alert("Error", failCount + " Entries could not be saved into database!");
            return false;
        }

        // A failure to persist the form context only shows a toast and does not stop the save.
        if(mViewModel.persistFormContext() == -1)
            mUXToolkit.showToast("Failed to persist form context!");

        return super.extractStoreSectionModel(section_status);
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if(!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        int qCount = mNavigationToolkit.getQuestionsOnlyCount();
        if(qCount == 0 || (!mQuestionnaireManager.isSectionEnded() && qCount == 1))
            return true;

        // The stored rows are read again, so a save after a failed one matches what that one wrote
        loadExpensesData();
        List<GeneralTransaction> generalExpenses = exportExpenses();
        List<MaterialExpenseProductRevenue> materialExpenses = exportMaterials();

        int failCount = 0;
        Long affectedRow;
        GeneralTransaction rm;
        MaterialExpenseProductRevenue qrm;
        // Each exported row is looked up by code. A match is removed from the map and compared
        // with the export while ignoring aid and ts_created. An identical row is skipped and is
        // not counted as a write. A changed row takes over the stored aid and creation time, gets
        // a new update time and is replaced. A code with no stored row is inserted as new. For
        // example, with stored codes {3, 5} and ticked codes {5, 7}, code 5 is compared, code 7 is
        // inserted and code 3 stays in the map.
        for(GeneralTransaction model: generalExpenses){
            if(expenseMap != null && expenseMap.containsKey(model.code)){
                rm = expenseMap.get(model.code);
                expenseMap.remove(rm.code);
                if(!rm.isSame(model, "aid", "ts_created")){
                    model.aid = rm.aid;
                    model.ts_created = rm.ts_created;
                    model.ts_updated = SystemUtils.getUnixTs();
                    affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().replace(model));
                } else continue;
            } else
                affectedRow = insertAdditionalModel(model);
            // Both a null future result and an id of -1 count as one failure.
            if(affectedRow == null || affectedRow == -1)
                failCount++;
        }
        // Materials follow the same compare, replace or insert steps, using their own map.
        for(MaterialExpenseProductRevenue model: materialExpenses){
            if(materialExpenseMap != null && materialExpenseMap.containsKey(model.code)){
                qrm = materialExpenseMap.get(model.code);
                materialExpenseMap.remove(qrm.code);
                if(!qrm.isSame(model, "aid", "ts_created")){
                    model.aid = qrm.aid;
                    model.ts_created = qrm.ts_created;
                    model.ts_updated = SystemUtils.getUnixTs();
                    affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().replace(model));
                } else continue;
            } else
                affectedRow = insertAdditionalModel(model);
            if(affectedRow == null || affectedRow == -1)
                failCount++;
        }
        // the maps also hold the rows of 11B's items, which this sheet leaves alone
        List<Integer> codes = getItemCodes("s11aq1", "s11ag4", "s11aq2");
        // retainAll keeps only the keys that appear in the code list of these three questions, so
        // rows with any other code are never deleted here.
        if(expenseMap != null) expenseMap.keySet().retainAll(codes);
        if(materialExpenseMap != null) materialExpenseMap.keySet().retainAll(codes);
        // entries left in the maps are no longer selected, so they are deleted
        if((expenseMap != null && !expenseMap.isEmpty()) || (materialExpenseMap != null && !materialExpenseMap.isEmpty())){
            // Deletes each leftover row by aid from the table named after its class, through the
            // repository's database operation. The returned null is the operation's only result.
            mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<DomesticAnimalValue>() {
                @Override
                public DomesticAnimalValue execute(ModelBasedDatabaseHelper db) {
                    for(Object key: expenseMap.keySet()){
                        db.getWritableDatabase().delete(
                                expenseMap.get(key).getClass().getSimpleName(),
                                "aid=?",
                                new String[]{String.valueOf(expenseMap.get(key).aid)}
                        );
                    }
                    for(Object key: materialExpenseMap.keySet()){
                        db.getWritableDatabase().delete(
                                materialExpenseMap.get(key).getClass().getSimpleName(),
                                "aid=?",
                                new String[]{String.valueOf(materialExpenseMap.get(key).aid)}
                        );
                    }
                    return null;
                }
            });
        }
        // The parent update always runs first, and the result is false if any row failed, even
        // when the parent update succeeded.
        return super.updateStoreSectionModel(section_status) && failCount == 0;
    }

    /**
     * Collects one GeneralTransaction for each ticked item (answer 0 equal to 1) in s11aq1 and
     * s11ag4. The code comes from extra 0, and a, b and c come from answers 1 to 3 through
     * intOrNull. Rows are marked complete with entry_status 2. The ino is set later, by
     * insertAdditionalModel, for rows that get inserted.
     */
    private List<GeneralTransaction> exportExpenses() {
        List<GeneralTransaction> models = new ArrayList<>();
        GeneralTransaction input;

        for(Question question: mQuestionnaireManager.getQuestions()){
            if(!question.getIndex().equalsIgnoreCase("s11aq1") && !question.getIndex().equalsIgnoreCase("s11ag4"))
                continue;

            for(Askable ab: question.getAdapter().getAskables()){
                // The cast here is to GroupInput, while the pre-fill casts the same items to
                // GroupInputChecked.
                GroupInput gab = (GroupInput) ab;
                ValueStore[] abAnswers = gab.getAnswers();
                if(abAnswers[0].toInt() == 1){
                    input = new GeneralTransaction();
                    input.setFormContext(getFormContext());
                    input.code = gab.getExtra(0).toInt();
                    input.a = intOrNull(abAnswers[1]);
                    input.b = intOrNull(abAnswers[2]);
                    input.c = intOrNull(abAnswers[3]);

                    input.entry_status = 2;
                    models.add(input);
                }
            }
        }
        return models;
    }

    private List<MaterialExpenseProductRevenue> exportMaterials() {
        List<MaterialExpenseProductRevenue> models = new ArrayList<>();
        MaterialExpenseProductRevenue input;
        // Only s11aq2 supplies material rows. Its item layout depends on the number of sub-inputs,
        // as in the pre-fill.
        Question question = mQuestionnaireManager.getQuestion("s11aq2");
        for(Askable ab: question.getAdapter().getAskables()){
            GroupInputChecked gab = (GroupInputChecked) ab;
            ValueStore[] abAnswers = gab.getAnswers();
            if(abAnswers[0].toInt() == 1){
                input = new MaterialExpenseProductRevenue();
                input.setFormContext(getFormContext());
                input.code = gab.getExtra(0).toInt();

                if(gab.getSubInputs().length == 2){
                    // q1 is kept as text, while every other field goes through intOrNull.
                    input.q1 = abAnswers[1].toString();
                    input.__q1 = intOrNull(abAnswers[2]);
                    input.q2a = intOrNull(abAnswers[3]);
                    input.q2b = intOrNull(abAnswers[4]);
                    input.q2c = intOrNull(abAnswers[5]);
                } else {
                    input.q2a = intOrNull(abAnswers[1]);
                    input.q2b = intOrNull(abAnswers[2]);
                    input.q2c = intOrNull(abAnswers[3]);
                }

                input.entry_status = 2;
                models.add(input);
            }
        }
        return models;
    }

    @Override
    protected MemberSection.MemberFilter getMemberFilter() {
        return new MemberSection.MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection m, ViewModelSection viewModel) {
                return isMemberEligible(m, viewModel);
            }
        };
    }

    /**
     * A member is eligible only if all of the following hold. The roster entry is non-null and, as
     * an S1AModel, has entry_status 2, status 1 and s1aq10 equal to 1. The member's first S1B row
     * exists. In that row, either s1bq1 is 1 and s1bq2 is 1 or 3, or s1bq9 is 1 and s1bq91 is 1 or
     * 3. For example, s1bq1=1 with s1bq2=3 qualifies, while s1bq2=2 with s1bq9 null does not. The
     * roster entry is cast to S1AModel, so it must be one.
     */
    public static boolean isMemberEligible(RosterSection m, ViewModelSection viewModel) {
        if(m == null)
            return false;
        S1BModel s1bModel = null;
        // S1B rows are filtered with a raw sno clause built from the member id.
        List<S1BModel> s1b = viewModel.getSectionEntriesFor(
                S1BModel.class, viewModel.getFormContext(), "`sno`="+m.getMemberId()
        );
        if(s1b != null && !s1b.isEmpty()){
            s1bModel = s1b.get(0);
        }

        S1AModel m_ = (S1AModel) m;
        return  m_.entry_status == 2 &&
                m.status == 1 &&
                m_.s1aq10 == 1 && s1bModel != null &&
                (
                    (s1bModel.s1bq1 != null && s1bModel.s1bq1 == 1 && s1bModel.s1bq2 != null && (s1bModel.s1bq2 == 1 || s1bModel.s1bq2 == 3))
                 || (s1bModel.s1bq9 != null && s1bModel.s1bq9 == 1 && s1bModel.s1bq91 != null && (s1bModel.s1bq91 == 1 || s1bModel.s1bq91 == 3))
                );
    }

    @Override
    public SpinnerItemMember.LabelMaker getLabelMakerSpinnerIterations() {
        return new SpinnerItemMember.LabelMaker() {
            @Override
            public String makeLabel(SectionMemberModel memberSection) {
                S11AModel m = (S11AModel) memberSection;
                switch (m.ocpType){
                    case 1:
                        return m.ino + ". Main Occupation";
                    case 2:
                        return m.ino + ". Secondary Occupation";
                    default:
                        return "Sheet #" + m.ino;
                }
            }
        };
    }

    /**
     * Walks this member's stored sheets and returns the aid of the first one that is not complete
     * (entry_status other than 2) and is not the current iteration. It returns -1 when there is no
     * member id or no such sheet.
     */
    private long nextEligibleINoID(){
        if(getFormContext().getMemberID() != null){
            List<SectionModel> models = mViewModel.getSectionEntriesFor(getFormContext().getMemberID().intValue());
            for(SectionModel m0: models){
                S11AModel m = (S11AModel) m0;
                if(Objects.equals(m.getMemberId(), getFormContext().getMemberID()) && (m.entry_status != 2 && !Objects.equals(m.ino, getFormContext().getIterationNumber())))
                    return m.aid;
            }
        }
        return -1;
    }

    @Override
    public QuestionActor getActionQuestion() {
        List<ButtonInput> inputList = new ArrayList<>();
        // The button saves with status 2 and moves to the next section only when the save reports
        // success. A failed save shows a toast, and an invalid question state shows the e110 alert
        // instead.
        inputList.add(new ButtonInput(getLabelProvider().newLabel("Goto Revenues Sheet (11B)"), view -> {
            try {
                if(saveOrUpdateModel(2))
                    gotoNextSection();
                else
                    mUXToolkit.showToast("System failed to insert data");
            } catch (InvalidQuestionStateException e) {
                mUXToolkit.alert(pk.gov.rendanix.formbuilder.R.string.e110);
            }
        }));
        return new QuestionActor(inputList.toArray(new ButtonInput[0]));
    }
}
