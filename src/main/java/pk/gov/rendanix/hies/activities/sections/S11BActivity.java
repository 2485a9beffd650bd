/*
 * Runs a per-member, per-iteration questionnaire sheet whose product and revenue items are stored
 * as child rows next to the section's own model. On resume, the import strategy reads this
 * member's saved child rows for the current iteration, keyed by item code, and fills the checked
 * group inputs of questions s11bq1 and s11bq2 from them. extractStoreSectionModel inserts a row
 * for every ticked item. updateStoreSectionModel reloads the stored rows, updates the ones that
 * changed, inserts new ones and deletes stored rows of this sheet's items that are no longer
 * ticked. Only members that pass isMemberEligible are offered, and both action buttons save before
 * leaving for the 11A sheet or the next section.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.content.DialogInterface;
import android.content.Intent;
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
import pk.gov.rendanix.hies.maps.S11BMap;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.SystemUtils;
import pk.gov.rendanix.utils.UXEvent;

public class S11BActivity extends MemberSectionIterative {
    /**
     * Holds the existing records that are loaded when a saved iteration is resumed.
     * If an operation is performed on a certain revenue/product entry,
     * that entry is removed from the map.
     * <p>Upon update of the section, all the remaining entries in the
     * map are deleted from the database table.</p>
     */
    protected Map<Object, GeneralTransaction> revenueMap;
    /**
     * Same as {@link #revenueMap} but for products.
     */
    protected Map<Object, MaterialExpenseProductRevenue> productRevenueMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 11B - NON-AGRICULTURAL ESTABLISHMENT");
    }

    /**
     * Fills revenueMap and productRevenueMap with the stored rows of this member's current
     * iteration, each keyed by the row's code column. The import strategy and
     * updateStoreSectionModel match these rows to form items by that code. Each map receives
     * whatever DatabaseUtils.getFutureValue returns for the query submitted to the repository's
     * executor.
     */
    private void loadRevenueData() {
        //Start with Revenue
        if (mViewModel.getResumeModel() == null) {
            // With no resume model there is no saved iteration to read, and both maps keep
            // whatever they already held.
            return;//no need to look into database
        }
        //Following operation is run in the background thread
        revenueMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() -> {
            try {
                ModelBasedDatabaseHelper db = mViewModel.getFormRepository().getDatabase();
                String sql = "SELECT * FROM `" + GeneralTransaction.class.getSimpleName() +
                        "` WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `ino`=?";

                // The four bound values filter on pcode, hhno, the member id as sno and the
                // iteration number as ino, so rows of the same member's other iterations are not
                // loaded.
                String[] args = new String[]{
                        String.valueOf(getFormContext().getPCode()),
                        String.valueOf(getFormContext().getHHNo()),
                        String.valueOf(getFormContext().getMemberID()),
                        String.valueOf(getFormContext().getIterationNumber()),
                };

                // If the code field cannot be resolved, the error is reported and the map becomes
                // null; the import strategy and the update loops test for null before reading.
                return db.selectRowsMappedBySQL("code", GeneralTransaction.class, sql, args);
            } catch (NoSuchFieldException e) {
                ExceptionReporter.handle(e);
            }
            return null;
        }));
        //And now products
        productRevenueMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() ->
        {
            try {
                ModelBasedDatabaseHelper db = mViewModel.getFormRepository().getDatabase();
                // Same lookup as the revenue query, run against the product table and bound to the
                // same four values.
                String sql = "SELECT * FROM `" + MaterialExpenseProductRevenue.class.getSimpleName() +
                        "` WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `ino`=?";
                String[] args = new String[]{
                        String.valueOf(getFormContext().getPCode()),
                        String.valueOf(getFormContext().getHHNo()),
                        String.valueOf(getFormContext().getMemberID()),
                        String.valueOf(getFormContext().getIterationNumber()),
                };
                return db.selectRowsMappedBySQL("code", MaterialExpenseProductRevenue.class, sql, args);
            } catch (NoSuchFieldException e) {
                ExceptionReporter.handle(e);
            }
            return null;
        }));

    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        //Setup a Trade strategy
        QuestionnaireMap map = new S11BMap(builder).setTradeStrategy(new QuestionnaireMap.ImportStrategy() {
            // Runs when a saved iteration is imported into the map. It loads the stored rows, then
            // ticks each item whose code (its first extra) has a stored row and fills that item's
            // sub-inputs from the row.
            @Override
            public void importStrategy(QuestionnaireMap targetMap) {
                loadRevenueData();

                if (revenueMap != null && !revenueMap.isEmpty()) {
                    Question question = targetMap.getQuestion("s11bq2");
                    for (Askable ab : question.getAdapter().getAskables()) {
                        // Each askable is cast, so these questions' adapters must hold only
                        // checked group inputs. The lookup key is the Integer taken from the first
                        // extra, which matches the code column.
                        GroupInputChecked input = (GroupInputChecked) ab; //Cast to grouped/wrapped input
                        //noinspection SuspiciousMethodCalls
                        if (revenueMap.containsKey(input.getExtra(0).toInt())) {
                            //Fill the input from the loaded entry with the same code

                            GeneralTransaction input_model = revenueMap.get(input.getExtra(0).toInt());

                            // Setting answer slot 0 to 1 ticks the item, and exportExpenses reads
                            // that same value as the sign that the item should be saved.
                            input.setAnswer(0, new ValueStore(1));
                            // The single sub-input takes a, b and c in order. exportExpenses reads
                            // them back later as answers 1 to 3.
                            input.getSubInputs()[0].setAnswers(
                                    valueStoreOrNull(input_model.a),
                                    valueStoreOrNull(input_model.b),
                                    valueStoreOrNull(input_model.c)
                            );
                            // The whole question is marked answered as soon as one of its items is
                            // restored.
                            question.setState(QuestionStates.ANSWERED);
                        }
                    }
                }

                if (productRevenueMap != null && !productRevenueMap.isEmpty()) {
                    Question question = targetMap.getQuestion("s11bq1");
                    for (Askable ab : question.getAdapter().getAskables()) {
                        GroupInputChecked input = (GroupInputChecked) ab; //Cast to grouped/wrapped input

                        //noinspection SuspiciousMethodCalls
                        if (productRevenueMap.containsKey(input.getExtra(0).toInt())) {
                            //Fill the input from the loaded entry with the same code

                            MaterialExpenseProductRevenue input_model = productRevenueMap.get(input.getExtra(0).toInt());

                            input.setAnswer(0, new ValueStore(1));

                            // k walks the sub-inputs. With two sub-inputs, the first ++k gives 0
                            // for q1 and __q1 and the second gives 1 for q2a to q2c. With one
                            // sub-input the block is skipped, so the single ++k gives 0 and index
                            // 0 takes q2a to q2c.
                            int k = -1;
                            if (input.getSubInputs().length == 2) {
                                input.getSubInputs()[++k].setAnswers(
                                        valueStoreOrNull(input_model.q1),
                                        valueStoreOrNull(input_model.__q1)
                                );
                            }
                            input.getSubInputs()[++k].setAnswers(
                                    valueStoreOrNull(input_model.q2a),
                                    valueStoreOrNull(input_model.q2b),
                                    valueStoreOrNull(input_model.q2c)
                            );
                            question.setState(QuestionStates.ANSWERED);
                        }
                    }
                }
            }
        });
        map.setNoSkippingWhileResuming(); //Do not skip any question on resuming
        return map;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "11B", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S11BModel> constructQuestionnaireManager() {
        // The anonymous manager adjusts only the primary model export. The rest of the section
        // handling stays with SectionManager.
        return new SectionManager<S11BModel>(this, S11BModel.class) {
            @Override
            public S11BModel exportPrimaryModel() {
                // ocpType and ino are copied from the resume model, so a resume model must be
                // present when this runs. entry_status becomes 2 once the section has ended and 1
                // otherwise, and nextEligibleINoID treats 2 as finished.
                S11BModel model = super.exportPrimaryModel();
                S11BModel resumeModel = (S11BModel) S11BActivity.this.mViewModel.getResumeModel();
                //Persist occupation type
                model.ocpType = resumeModel.ocpType;
                model.ino = resumeModel.ino;
                model.entry_status = isSectionEnded() ? 2 : 1;
                return model;
            }
        };
    }

    /**
     * Gives a child row its iteration number and inserts it. A new sheet takes one past the
     * highest stored iteration, so a maximum of 3 gives ino 4, while a resumed sheet keeps the
     * resume model's iteration number. The inserted id becomes aid, or -1 when none comes back,
     * and is returned so callers can count failures.
     */
    protected long insertAdditionalModel(SectionMemberIterativeModel ims) {
        if (mViewModel.getResumeModel() == null) {
            ims.ino = mViewModel.getMaxIterationNumber() + 1;
        } else {
            ims.ino = ((SectionMemberIterativeModel) mViewModel.getResumeModel()).getIterationNumber();
        }
        Long insertID = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().insert(ims));
        ims.aid = insertID == null ? -1 : insertID;
        return ims.aid;
    }

    /**
     * First-save path: after the status check it builds child rows from both questions, inserts
     * each one and then stores the section model through the superclass.
     */
    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        // No questions, or a single question in a section that has not ended, counts as nothing to
        // store, so the method returns true without writing any rows.
        if (mNavigationToolkit.getQuestionsOnlyCount() == 0 ||
                (!mQuestionnaireManager.isSectionEnded() && mNavigationToolkit.getQuestionsOnlyCount() == 1)) {
            return true; //When child has no query, always succeed
        } else {
            List<SectionMemberIterativeModel> models = new ArrayList<>();

            List<GeneralTransaction> exps = exportExpenses();
            models.addAll(exps);

            List<MaterialExpenseProductRevenue> products = exportProducts();
            models.addAll(products);
            // Failed inserts are counted rather than stopping the loop, so the remaining rows are
            // still inserted.
            int failCount = 0;
            for (SectionMemberIterativeModel model : models) {
                if (insertAdditionalModel(model) == -1) {
                    //Db transaction error occurred
                    failCount++;
                }
            }
            //Persist formContext
            if (failCount == 0 && mViewModel.persistFormContext() == -1) {
                // The form context is persisted only when every child insert succeeded, and a
                // failure to persist it only shows this toast without changing the returned
                // result.
                mUXToolkit.showToast("Failed to persist form context!");
            }

            // The superclass store runs even after child insert failures, and the method reports
            // success only when it and every insert succeeded.
            return super.extractStoreSectionModel(section_status) && failCount == 0;
        }
    }

    /**
     * Re-save path: reconciles this iteration's stored child rows with the current answers by item
     * code, then stores the section model through the superclass.
     */
    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }
        if (mNavigationToolkit.getQuestionsOnlyCount() == 0 || (!mQuestionnaireManager.isSectionEnded() && mNavigationToolkit.getQuestionsOnlyCount() == 1)) {
            return true; //When child has no query, always succeed
        } else {
            // The stored rows are read again, so a save after a failed one matches what that one wrote
            loadRevenueData();
            List<GeneralTransaction> exps = exportExpenses();
            List<MaterialExpenseProductRevenue> products = exportProducts();
            int failCount = 0;
            Integer affectedRow;
            // For each exported revenue row, a stored row with the same code is removed from the
            // map. If any field other than aid and ts_created differs, the new row takes the
            // stored aid and creation time, gets a fresh update time and is written as an update.
            // An identical row is skipped without a write, and a code with no stored row is
            // inserted.
            for (GeneralTransaction model : exps) {
                if (revenueMap != null && revenueMap.containsKey(model.code)) {
                    //exclude from processing if identical
                    GeneralTransaction update_model = revenueMap.get(model.code);
                    revenueMap.remove(update_model.code);
                    if (!update_model.isSame(model, "aid", "ts_created")) {
                        model.aid = update_model.aid; //update aid
                        model.ts_created = update_model.ts_created;//update creation timestamp
                        model.ts_updated = SystemUtils.getUnixTs();//update modification timestamp
                        affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                    } else {
                        continue; //it means record is same as existing one
                    }
                } else {
                    // The insert returns the new aid cast to int, so -1 still marks failure here.
                    // For the update, a null or -1 result counts as a failure.
                    affectedRow = (int) insertAdditionalModel(model);
                }
                if (affectedRow == null || affectedRow == -1) failCount++;
            }
            // Products go through the same match, update or insert steps against
            // productRevenueMap.
            for (MaterialExpenseProductRevenue model : products) {
                if (productRevenueMap != null && productRevenueMap.containsKey(model.code)) {
                    //exclude from processing if identical
                    MaterialExpenseProductRevenue update_model = productRevenueMap.get(model.code);
                    productRevenueMap.remove(update_model.code);
                    if (!update_model.isSame(model, "aid", "ts_created")) {
                        model.aid = update_model.aid; //update aid
                        model.ts_created = update_model.ts_created;//update creation timestamp
                        model.ts_updated = SystemUtils.getUnixTs();//update modification timestamp
                        affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(model));
                    } else {
                        continue; //it means record is same as existing one
                    }
                } else {
                    affectedRow = (int) insertAdditionalModel(model);
                }
                if (affectedRow == null || affectedRow == -1) failCount++;
            }
            // The maps also hold the rows of 11A's items, which this sheet leaves alone
            List<Integer> codes = getItemCodes("s11bq1", "s11bq2");
            // Whatever remains in the maps is a stored row whose code no ticked item exported.
            // retainAll narrows that to the codes of s11bq1 and s11bq2. For example, with stored
            // codes 101, 102 and 205, item 101 still ticked and 205 not among the codes, only 102
            // is deleted.
            if (revenueMap != null) revenueMap.keySet().retainAll(codes);
            if (productRevenueMap != null) productRevenueMap.keySet().retainAll(codes);
            //Purge Deleted Entries
            //If there are records remaining in map they are purged from database
            if ((revenueMap != null && !revenueMap.isEmpty()) ||
                    (productRevenueMap != null && !productRevenueMap.isEmpty())) {
                // The deletes run as one repository database operation. Each leftover row is
                // removed by aid from the table named after its class, and the operation returns
                // null.
                mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<DomesticAnimalValue>() {
                    @Override
                    public DomesticAnimalValue execute(ModelBasedDatabaseHelper db) {
                        for (Object k : revenueMap.keySet()) { //Key = question Code
                            String affected = revenueMap.get(k).getClass().getSimpleName();
                            db.getWritableDatabase().delete(affected, "aid=?",
                                    new String[]{String.valueOf(revenueMap.get(k).aid)});
                        }
                        for (Object k : productRevenueMap.keySet()) { //Key = question Code
                            String affected = productRevenueMap.get(k).getClass().getSimpleName();
                            db.getWritableDatabase().delete(affected, "aid=?",
                                    new String[]{String.valueOf(productRevenueMap.get(k).aid)});
                        }
                        return null;
                    }
                });
            }
            // As in the first-save path, the superclass update runs regardless, and the result
            // also requires zero child failures.
            return super.updateStoreSectionModel(section_status) && failCount == 0;
        }
    }

    /**
     * Iterates through all input questions and create {@link GeneralTransaction} objects
     *
     * @return list of GeneralTransaction models
     */
    private List<GeneralTransaction> exportExpenses() {
        // Returns an empty list when s11bq2 is missing. Answer 0 equal to 1 marks a ticked item,
        // and answers 1 to 3 become a, b and c. aid is filled in later by the insert or update
        // path.
        List<GeneralTransaction> models = new ArrayList<>();
        Question question = mQuestionnaireManager.getQuestion("s11bq2");
        if (question != null) {
            for (Askable ab : question.getAdapter().getAskables()) {
                GroupInput input = (GroupInput) ab;
                ValueStore[] resp = input.getAnswers();
                if (resp[0].toInt() == 1) {
                    GeneralTransaction model = new GeneralTransaction();
                    model.setFormContext(getFormContext());
                    model.code = input.getExtra(0).toInt();
                    model.a = intOrNull(resp[1]);
                    model.b = intOrNull(resp[2]);
                    model.c = intOrNull(resp[3]);
                    model.entry_status = 2;
                    models.add(model);
                }
            }
        }
        return models;
    }

    /**
     * Iterates through all input questions and create {@link MaterialExpenseProductRevenue} objects
     *
     * @return list of MaterialExpenseProductRevenue models
     */
    private List<MaterialExpenseProductRevenue> exportProducts() {
        // Unlike exportExpenses, there is no null check here, so s11bq1 must exist.
        List<MaterialExpenseProductRevenue> models = new ArrayList<>();
        Question question = mQuestionnaireManager.getQuestion("s11bq1");
        for (Askable ab : question.getAdapter().getAskables()) {
            GroupInputChecked input = (GroupInputChecked) ab;
            ValueStore[] resp = ab.getAnswers();
            if (resp[0].toInt() == 1) {
                MaterialExpenseProductRevenue model = new MaterialExpenseProductRevenue();
                model.setFormContext(getFormContext());
                model.code = input.getExtra(0).toInt();
                // The answer layout follows the number of sub-inputs. With two, answers 1 and 2
                // fill q1 (as text) and __q1, and answers 3 to 5 fill q2a to q2c. With one,
                // answers 1 to 3 fill q2a to q2c, mirroring how the import strategy writes them
                // back.
                if (input.getSubInputs().length == 2) {
                    model.q1 = resp[1].toString();
                    model.__q1 = intOrNull(resp[2]);
                    model.q2a = intOrNull(resp[3]);
                    model.q2b = intOrNull(resp[4]);
                    model.q2c = intOrNull(resp[5]);
                } else {
                    model.q2a = intOrNull(resp[1]);
                    model.q2b = intOrNull(resp[2]);
                    model.q2c = intOrNull(resp[3]);
                }
                model.entry_status = 2;
                models.add(model);
            }
        }
        return models;
    }

    @Override
    protected MemberSection.MemberFilter getMemberFilter() {
        return new MemberSection.MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }

    /**
     * A member qualifies only if entry_status is 2, status is 1, s1aq10 is 1 and an S1B entry
     * exists for its sno. That entry must also have either s1bq1 of 1 with s1bq2 of 1 or 3, or
     * s1bq9 of 1 with s1bq91 of 1 or 3. For example, s1bq1 = 1 with s1bq2 = 2 fails the first
     * pair, but s1bq9 = 1 with s1bq91 = 3 passes the second.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        if (member == null) return false;
        List<S1BModel> s1b = viewModel.getSectionEntriesFor(
                S1BModel.class,
                viewModel.getFormContext(),
                "`sno`=" + member.getMemberId()
        );

        // Only the first S1B entry returned for the member is used.
        S1BModel s1bModel = (s1b == null || s1b.isEmpty()) ? null : s1b.get(0);
        // The roster member is cast to S1AModel, so the filter expects roster entries of that
        // type.
        S1AModel m = (S1AModel) member;

        return (
                m.entry_status == 2 && member.status == 1 &&
                        m.s1aq10 == 1 && s1bModel != null &&
                        (
                                (s1bModel.s1bq1 != null && s1bModel.s1bq1 == 1 &&
                                        s1bModel.s1bq2 != null && (s1bModel.s1bq2 == 1 || s1bModel.s1bq2 == 3)) ||
                                        (s1bModel.s1bq9 != null && s1bModel.s1bq9 == 1 &&
                                                s1bModel.s1bq91 != null && (s1bModel.s1bq91 == 1 || s1bModel.s1bq91 == 3))
                        )
        );
    }

    @Override
    public SpinnerItemMember.LabelMaker getLabelMakerSpinnerIterations() {
        return new SpinnerItemMember.LabelMaker() {
            @Override
            public String makeLabel(SectionMemberModel memberSection) {
                // For example, ino 2 with ocpType 1 gives "2. Main Occupation", and any ocpType
                // other than 1 or 2 falls back to "Sheet #2".
                S11BModel m = (S11BModel) memberSection;
                switch (m.ocpType) {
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
     * Scans this member's section entries and returns the aid of the first one that is unfinished
     * (entry_status other than 2) and is not the current iteration, or -1 if there is none.
     * Entries with a different member id are skipped even if the query returns them.
     */
    @SuppressWarnings("unused")
    private long nextEligibleINoID() {
        List<SectionModel> models = mViewModel.getSectionEntriesFor(getFormContext().getMemberID().intValue());
        for (SectionModel model : models) {
            S11BModel m = (S11BModel) model;
            if (!Objects.equals(m.getMemberId(), getFormContext().getMemberID())) continue;
            if (m.entry_status != 2 &&
                    !Objects.equals(m.ino, getFormContext().getIterationNumber())) {
                return m.aid;
            }
        }
        return -1;
    }

    /**
     * Builds the two action buttons, and both save with status 2 before navigating.
     */
    @Override
    public QuestionActor getActionQuestion() {
        List<ButtonInput> inputList = new ArrayList<>();
        // Back button: after a successful save it opens the 11A activity with that section's form
        // context and finishes this one, so this sheet does not stay on the back stack.
        inputList.add(new ButtonInput(
                getLabelProvider().newLabel("Back to Expenses Sheet (11A)"), view -> {
            try {
                if (saveOrUpdateModel(2)) {
                    Intent intent = new Intent(S11BActivity.this, S11AActivity.class);
                    intent.putExtra("form_section_context", getFormContextFor(S11AActivity.class));
                    startActivity(intent);
                    finish();
                } else mUXToolkit.showToast("System failed to insert data");
            } catch (InvalidQuestionStateException e) {
                mUXToolkit.alert(pk.gov.rendanix.formbuilder.R.string.e110);
            }
        }));
        // Next button: when the status check fails, the user is offered the choice to lock every
        // unlocked question and retry the save.
        inputList.add(new ButtonInput("btn_go_next", v -> {
            try {
                if (saveOrUpdateModel(2)) {
                    gotoNextSection();
                } else mUXToolkit.showToast("System failed to insert data");
            } catch (InvalidQuestionStateException e) {
                mUXToolkit.confirm("Lock all questions",
                        "One or more question are unlocked (i.e has unconfirmed answer). " +
                                "Click 'Lock All Questions' to lock all questions and proceed " +
                                "or click 'Cancel' to abort.", "Lock All Questions",
                        "Let me check", new UXEvent.ConfirmDialogue() {
                            @Override
                            public void onCancel(DialogInterface dialog, int which) {

                            }

                            @Override
                            public void onOK(DialogInterface dialog, int which) {
                                // Only UNLOCKED questions are locked. The statuses are checked
                                // again before saving, and if they still fail, the dialog does
                                // nothing further.
                                for (Question question : getMap().getAskableQuestions()) {
                                    if (question.getState() == QuestionStates.UNLOCKED) {
                                        question.lock();
                                    }
                                }
                                if (getNavigationToolkit().verifyQuestionsStatuses()) {
                                    try {
                                        if (saveOrUpdateModel(2)) gotoNextSection();
                                        else mUXToolkit.toast("System failed to save data, Please report the " +
                                                "issue to DP Center and try again later.");
                                    } catch (InvalidQuestionStateException ex) {
                                        ExceptionReporter.handle(ex);
                                    }
                                }
                            }
                        });
            }
        }));
        //If there is no matching section 11A entry, lock the back button
        Long count = mViewModel.getFormRepository().getDatabase().getCount(
                S11AModel.class,
                "`pcode`=? AND `hhno`=? AND `sno`=? AND entry_status=? AND status=?",
                String.valueOf(getFormContext().getPCode()),
                String.valueOf(getFormContext().getHHNo()),
                String.valueOf(getFormContext().getMemberID()),
                String.valueOf(1),
                "1"
        );
        // Index 0 is the back button because it was added first. Only 11A rows with entry_status 1
        // and status 1 are counted, and a null count leaves the button usable.
        if ((count != null && count == 0)) {
            inputList.get(0).lock();
        }
        return new QuestionActor(inputList.toArray(new ButtonInput[]{}));
    }
}
