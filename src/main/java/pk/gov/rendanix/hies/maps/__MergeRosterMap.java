/*
 * Builds a questionnaire that merges a household's two roster record lists, the __S1AModel and
 * S1AModel entries the view model returns for the current form context, and saves the corrected
 * links between members. In import mode the steps run in order: receive data by QR scan, review
 * each member's relation code, pick spouse, father and mother from filtered spinners, then encode
 * the __S1AModel entries as QR codes to send back. The "Merge Roster Manually" button sets a
 * shared flag, and each step's pre-condition reads it: the import steps return an empty string in
 * manual mode, and a single keyed-entry step returns one in import mode. Input builders fill
 * mSnoToMemberMap, and the post-conditions and listeners look members up in it, so a step's inputs
 * must be built before its post-condition runs.
 */
package pk.gov.rendanix.hies.maps;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSPI;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSPI3x;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.HouseholdMembersSpinnerInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.inputs.singular.SpinnerInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenOrEqualValidator;
import pk.gov.rendanix.formbuilder.validator.GreaterThanValidator;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.__S1AModel;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;

/**
 * Relation rules throughout use RosterSection codes: getRelationCode for the relation to the
 * household head, where 1 is head per the step 2 messages, and getMaritalStatus, where 2 is shown
 * as currently married and 1 as never married.
 */
public class __MergeRosterMap extends QuestionnaireMap {

    /**
     * Source of both roster lists and of the form context (PCode, HHNo) used by every step.
     */
    final ViewModelSection mViewModel;
    /**
     * Members packed into one QR code; twice the configured MEMBER_COUNT_PER_QR, so a configured 5
     * gives 10 members per code.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final int MEMBER_PER_QR;
    /**
     * Members keyed by sno, filled by the step 2 and manual-step builders and read by the later
     * listeners and post-conditions; on a duplicate sno the later put wins, so an S1AModel entry
     * replaces a __S1AModel entry with the same sno.
     */
    final Map<Integer, S1AModel> mSnoToMemberMap;

    /**
     * Assigned at the start of initQuestions and used for every member label and spinner item, so
     * it is null until then.
     */
    SpinnerItemMember.LabelMaker mLabelMaker;
    final ActivitySection mContext;

    /**
     * @param context         activity context
     * @param questionBuilder builder
     */

    public __MergeRosterMap(ActivitySection context, QuestionnaireBuilder questionBuilder) {
        // Fields are assigned before construct runs at the end, because the question builders and
        // listeners read mContext, mViewModel and the map.
        super();
        mContext = context;
        mViewModel = context.getViewModel();
        mSnoToMemberMap = new HashMap<>();

        // Read once here; later configuration changes do not affect an existing map.
        MEMBER_PER_QR = CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR * 2;

        construct(questionBuilder);
    }

    @Override
    protected void initQuestions() throws IllegalMethodCallException {

        // Fetched before any question is inserted, since the builders and makeSpinnerFor* helpers
        // all use it.
        mLabelMaker = mContext.getDefaultLabelMakerForItemSpinnerRoster();
        // Mode flag shared by all steps: 0 means import mode and 1 means manual mode. Only the
        // manual button changes it, and nothing in this class sets it back to 0.
        final ValueStore isManualMode = new ValueStore(0);

        //********************** header ***************************
        insertHeader("header_roster");


        //***************** STEP I: Transfer Rosters ***********************
        Question rosterSkip1 = new Question(
                __.newLabelWithHint(
                        "Step 1: Import Roster Data",
                        "If data has already imported then goto next step by pressing <b>Goto Next Step</b> button."
                ),
                new ButtonInputAdapter(

                        new ButtonInput(
                                __.newLabel("Receive via QR Code"),
                                v -> {
                                    // Starts the ZXing scanner activity from the section activity;
                                    // the scan result is delivered to that activity's
                                    // onActivityResult, not to this map.
                                    IntentIntegrator intentIntegrator = new IntentIntegrator(mContext);
                                    intentIntegrator.initiateScan();
                                }),
                        new ButtonInput(
                                __.newLabel("Receive via Internet"),
                                v -> {
                                }),
                        new ButtonInput(
                                __.newLabel("Receive via USB"),
                                v -> {
                                }),
                        new ButtonInput(
                                __.newLabel("Receive via P2P"),
                                v -> {

                                }),
                        new ButtonInput(
                                __.newLabel("Receive via Bluetooth"),
                                v -> {

                                }),

                        new ButtonInput(
                                __.newLabel("Merge Roster Manually"),
                                v -> {
                                    // Set before askNextQuestion so that the pre-conditions
                                    // evaluated next already see manual mode and route to the
                                    // manual step.
                                    isManualMode.setValue(1);

                                    // Advances straight away, so choosing manual mode also counts
                                    // as finishing step 1.
                                    mContext.getNavigationToolkit().askNextQuestion();
                                }
                        )

                ));

        // Askables keep constructor order, so indices 1 to 4 are the Internet, USB, P2P and
        // Bluetooth buttons; index 0 (QR) and index 5 (manual) stay usable.
        rosterSkip1.getAdapter().getAskables()[1].lock();
        rosterSkip1.getAdapter().getAskables()[2].lock();
        rosterSkip1.getAdapter().getAskables()[3].lock();
        rosterSkip1.getAdapter().getAskables()[4].lock();
        insertQuestion(rosterSkip1)
                .setCritical()
                .setForceTitleLeftAligned(true);


        //***************** STEP II: Fix Relation ***********************
        insertQuestion(__.makeGI(

                __.newLabelWithHint("Step 2: Resolve Relationship Conflicts (if any)",
                        "Observe the the member and their relationships, " +
                                "and remove any anomalies that may be present. By default all entries are locked." +
                                " <b>In order to change relation <em><u>Long Press the Member Name</u></em></b>"),

                () -> {

                    // Index 0 is a placeholder, and labels s1aq2_1, s1aq2_2 and so on are added
                    // until the first missing key, so list position i holds label s1aq2_i.
                    List<String> relationOptions = new ArrayList<>();
                    relationOptions.add("Relation");

                    for (int i = 1; mContext.getLabelProvider().hasLabel("s1aq2_" + i); i++) {
                        relationOptions.add(mContext.getLabelProvider().getLabel("s1aq2_" + i));
                    }

                    List<GroupInput> memberInputs = new ArrayList<>();

                    // Both lists are read again each time this builder runs, so the rows reflect
                    // whatever was last saved or imported.
                    List<__S1AModel> maleMembers = mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext());
                    List<S1AModel> femaleMembers = mViewModel.getSectionEntriesFor(S1AModel.class, mViewModel.getFormContext());

                    // The map must be filled here, because the state listener and post-condition
                    // below resolve rows through it.
                    for (__S1AModel male : maleMembers) {
                        mSnoToMemberMap.put(male.sno, male);
                    }
                    for (S1AModel male : femaleMembers) {
                        mSnoToMemberMap.put(male.sno, male);
                    }


                    // __S1AModel rows come first, then S1AModel rows. Extra 0 is the member id,
                    // which the listener and post-condition use as the key into mSnoToMemberMap,
                    // and extra 1 is aid.
                    for (RosterSection m : maleMembers) {
                        GroupInputSPI member = new GroupInputSPI(
                                __.newLabel(
                                        mLabelMaker.makeLabel(m)
                                                + " - <small>" + mContext.getLabelProvider().getLabel("s1aq6_" + m.getMaritalStatus()) + "</small>"
                                ),
                                relationOptions,
                                m.getMemberId().toString(),
                                m.aid.toString()
                        );

                        // Preselects the stored relation code; intValue() unboxes it, so each
                        // member needs a non-null relation code here.
                        member.setAnswers(
                                new ValueStore(m.getRelationCode().intValue())
                        );

                        memberInputs.add(member);
                    }

                    // Same row layout as the loop above, built for the S1AModel entries.
                    for (RosterSection m : femaleMembers) {
                        GroupInputSPI member = new GroupInputSPI(
                                __.newLabel(
                                        mLabelMaker.makeLabel(m)
                                                + " - <small>" + mContext.getLabelProvider().getLabel("s1aq6_" + m.getMaritalStatus()) + "</small>"
                                ),
                                relationOptions,
                                m.getMemberId().toString(),
                                m.aid.toString()
                        );

                        member.setAnswers(
                                new ValueStore(m.getRelationCode().intValue())
                        );

                        memberInputs.add(member);

                    }

                    // Askable order matches this list order, which the post-condition relies on
                    // only when it reports the first failing row.
                    return memberInputs.toArray(new GroupInput[0]);
                }
        )).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {

                // Head count uses the stored codes in the map, not the current spinner answers, so
                // it describes the data as imported or last saved.
                if (toState.equals(QuestionStates.UNLOCKED)) {

                    int hhhCount = 0;
                    for (int sno : mSnoToMemberMap.keySet()) {
                        if (mSnoToMemberMap.get(sno).getRelationCode() == 1) {
                            hhhCount++;
                        }
                    }

                    // No head: every row is highlighted and a note is added to the hint, but the
                    // rows keep their lock state, so the user must long-press to edit them.
                    if (hhhCount == 0) {

                        for (Askable ab : self.getAdapter().getAskables()) {
                            highlight(ab);
                        }

                        if (self.getContainer() != null)
                            self.getContainer().appendHintText("<b><bigger><u>Note: There is no head of the household in both Rosters.</u></bigger> Relationships of all members need to be reviewed</b>");

                    }

                    // Several heads: only the rows whose stored code is 1 are unlocked (and
                    // highlighted), so the user resolves the conflict among the heads first.
                    if (hhhCount > 1) {

                        for (Askable ab : self.getAdapter().getAskables()) {
                            GroupInputSPI sp = (GroupInputSPI) ab;
                            if (mSnoToMemberMap.get(sp.getExtra(0).toInt()).getRelationCode() == 1) {
                                unlock(sp);
                            }
                        }

                        if (self.getContainer() != null)
                            self.getContainer().appendHintText("<b><bigger><u>Note: There are " + hhhCount + " heads of the household.</u></bigger> Please chose one member as head of the household and then review the relationships of all other members affected members</b>");

                    }

                    // Exactly one head means the stored relations need no review, so every row
                    // starts locked.
                    if (hhhCount == 1) {
                        for (Askable ab : self.getAdapter().getAskables()) {
                            lock(ab);
                        }
                    }

                    // Long press toggles a single row. It does nothing while the question itself
                    // is LOCKED, and it returns the lock or unlock result as the "consumed" flag.
                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputSPI sp = (GroupInputSPI) ab;
                        sp.getView().setOnLongClickListener(v -> {
                            if (!self.getState().equals(QuestionStates.LOCKED)) {
                                if (sp.getInnerInput().isUnlocked()) {
                                    return lock(ab);
                                } else {
                                    return unlock(sp);
                                }
                            }

                            return false;
                        });
                    }


                } else if (toState.equals(QuestionStates.LOCKED)) {

                    // Locking the question clears highlights only and leaves each row's own lock
                    // state unchanged.
                    for (Askable ab : self.getAdapter().getAskables()) {
                        unhighlight(ab);

                    }
                }
            }
        }).setConditions(new Question.Conditions() {
            @SuppressWarnings("RedundantIfStatement")
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Manual mode needs no imported members.
                List<__S1AModel> members = mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext());
                // In import mode, an empty __S1AModel list blocks this step with an error; for
                // example, no import and no manual choice yields the "No members imported"
                // message.
                if (members.isEmpty() && isManualMode.toInt() == 0) {
                    return ErrorStatementProvider.Make.newStatement("No members imported from other roster, Either merge roster manually or import roster from other tablet");
                }

                // Manual mode returns an empty string instead of null, the same signal steps 3 and
                // 4 use to stand aside for the manual step.
                if (isManualMode.toInt() == 1)
                    return "";

                return null;
            }

            @SuppressWarnings("RedundantIfStatement")
            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {

                // Rejects any row still on the placeholder (answer not greater than 0). The first
                // such row is unlocked for editing and named through the mapped member's s1aq1.
                for (Askable ab : self.getAdapter().getAskables()) {
                    GroupInputSPI sp = (GroupInputSPI) ab;
                    GreaterThanValidator validator = new GreaterThanValidator(new ValueStore(0));
                    if (!validator.isValid(sp.getAnswer(0))) {
                        unlock(sp);
                        return ErrorStatementProvider.Make.newStatement("Relationship with Head of the Household not set for <u>" + mSnoToMemberMap.get(sp.getExtra(0).toInt()).s1aq1 + "</u>");
                    }
                }

                // Counted from the current answers, so edits made in this step count. Null answers
                // are skipped rather than failing.
                int hhhCount = 0;

                for (Askable ab : self.getAdapter().getAskables()) {
                    if (ab.getAnswers()[0] != null && ab.getAnswers()[0].toInt() == 1) {
                        hhhCount++;
                    }
                }

                if (hhhCount == 0) {
                    return ErrorStatementProvider.Make.newStatement("There is no head of the household, Please set one of the members as Head of the household and then review the relationships of all other members");
                }

                // Several heads unlock every row, not just the heads, since any relation may need
                // to change once the head moves.
                if (hhhCount > 1) {
                    for (Askable ab : self.getAdapter().getAskables()) {
                        unlock(ab);

                    }
                    return ErrorStatementProvider.Make.newStatement("There are multiple heads of the household, Please set one of the members as Head of the household and then review the relationships of all other members");
                }

                // Marital checks apply per the messages: spouse (2) only for currently married
                // members, and codes 5, 10 and 11 are rejected for never-married ones. The first
                // violation found is returned.
                for (Askable ab : self.getAdapter().getAskables()) {
                    GroupInputSPI sp = (GroupInputSPI) ab;
                    ValueStore[] answers = sp.getAnswers();

                    if (mSnoToMemberMap.get(sp.getExtra(0).toInt()).getMaritalStatus() != 2) {
                        if (answers[0].toInt() == 2) {
                            return ErrorStatementProvider.Make.newStatement("<b><u>" + mSnoToMemberMap.get(sp.getExtra(0).toInt()).s1aq1 + "</u></b> is not <u>Currently Married</u>, so relationship can not be set to spouse");
                        }
                    }

                    if (answers[0].toInt() == 5 || answers[0].toInt() == 10 || answers[0].toInt() == 11) {
                        if (mSnoToMemberMap.get(sp.getExtra(0).toInt()).getMaritalStatus() == 1) {
                            return ErrorStatementProvider.Make.newStatement("<b><u>" + mSnoToMemberMap.get(sp.getExtra(0).toInt()).s1aq1 + "</u></b> has <u>Never Married</u>, so specified relation is not valid");
                        }
                    }
                }

                // All checks pass before anything is written. Each row's answer becomes s1aq2 with
                // a fresh ts_updated, and the loop stops at the first exception, whose message is
                // shown.
                try {
                    S1AModel updatedMember;

                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputSPI sp = (GroupInputSPI) ab;
                        updatedMember = mSnoToMemberMap.get(sp.getExtra(0).toInt());
                        updatedMember.s1aq2 = sp.getAnswers()[0].toInt();
                        updatedMember.ts_updated = SystemUtils.getUnixTs();
                        manager.getViewModel().getFormRepository().getDatabase().replaceOrThrow(updatedMember);
                    }

                } catch (Exception e) {
                    ExceptionReporter.handle(e);
                    return ErrorStatementProvider.Make.newStatement("failed save data: " + e.getMessage());
                }
                return null;
            }
        }).setCritical();


        //************************ SPOUSES ****************************
        final Map<RosterSection, HouseholdMembersSpinnerInput> maleSpouses = new HashMap<>();
        final Map<RosterSection, HouseholdMembersSpinnerInput> femaleSpouses = new HashMap<>();

        insertQuestion(__.makeGI(
                __.newLabel("Step 3: Specify Father, Mother and Spouse"),
                () -> {

                    List<GroupInput> memberInputs = new ArrayList<>();

                    // Copied into RosterSection lists so they fit the helper signatures; the casts
                    // back to S1AModel below depend on both lists holding S1AModel instances.
                    List<RosterSection> maleMembers = new ArrayList<>(mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext()));
                    List<RosterSection> femaleMembers = new ArrayList<>(mViewModel.getSectionEntriesFor(S1AModel.class, mViewModel.getFormContext()));


                    // Spouse choices come from the other list, while father choices always come
                    // from the __S1AModel list and mother choices from the S1AModel list.
                    for (RosterSection section : maleMembers) {
                        S1AModel m = (S1AModel) section;

                        HouseholdMembersSpinnerInput spouse = makeSpinnerForSpouse(femaleMembers, m);
                        // Stored s1aq7 to s1aq9 preselect the spinners; a null field gives a null
                        // answer instead of a stored value.
                        spouse.setAnswer(valueStoreOrNull(m.s1aq7));

                        HouseholdMembersSpinnerInput father = makeSpinnerForParent(maleMembers, "Specify Father", m);
                        father.setAnswer(valueStoreOrNull(m.s1aq8));

                        HouseholdMembersSpinnerInput mother = makeSpinnerForParent(femaleMembers, "Specify Mother", m);
                        mother.setAnswer(valueStoreOrNull(m.s1aq9));

                        femaleSpouses.put(m, spouse);

                        // Spouse is locked at build time only for this list; the state listener
                        // relocks both lists whenever the question is unlocked.
                        if (m.getMaritalStatus() != 2) {
                            spouse.lock();
                        }

                        // Extra 0 is the sno, so the post-condition finds the member in
                        // mSnoToMemberMap. That map is filled by step 2's builder, not here, so
                        // step 2 must have been built first.
                        memberInputs.add(
                                new GroupInputSPI3x(
                                        __.newLabel(mLabelMaker.makeLabel(m)),
                                        new SpinnerInput[]{
                                                spouse,
                                                father,
                                                mother
                                        }, m.sno.toString(), mContext.getLabelProvider().getLabel("s1aq6_" + m.getMaritalStatus())));
                    }

                    for (RosterSection section : femaleMembers) {
                        S1AModel m = (S1AModel) section;

                        HouseholdMembersSpinnerInput spouse = makeSpinnerForSpouse(maleMembers, m);
                        spouse.setAnswer(valueStoreOrNull(m.s1aq7));

                        HouseholdMembersSpinnerInput father = makeSpinnerForParent(maleMembers, "Specify Father", m);
                        father.setAnswer(valueStoreOrNull(m.s1aq8));

                        HouseholdMembersSpinnerInput mother = makeSpinnerForParent(femaleMembers, "Specify Mother", m);
                        mother.setAnswer(valueStoreOrNull(m.s1aq9));

                        maleSpouses.put(m, spouse);


                        memberInputs.add(
                                new GroupInputSPI3x(
                                        __.newLabel(mLabelMaker.makeLabel(m)),
                                        new SpinnerInput[]{
                                                spouse,
                                                father,
                                                mother
                                        }, m.sno.toString(), mContext.getLabelProvider().getLabel("s1aq6_" + m.getMaritalStatus())));
                    }

                    return memberInputs.toArray(new GroupInput[0]);
                })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Relocks spouse spinners of members whose marital status is not 2 after the
                // question unlocks, so those spouse choices cannot be edited.
                if (toState == QuestionStates.UNLOCKED) {
                    for (RosterSection male : maleSpouses.keySet()) {
                        if (male.getMaritalStatus() != 2) {
                            maleSpouses.get(male).lock();
                        }
                    }

                    for (RosterSection female : femaleSpouses.keySet()) {
                        if (female.getMaritalStatus() != 2) {
                            femaleSpouses.get(female).lock();
                        }
                    }
                }
            }
        }).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Same mode rule as step 2: manual mode makes this step return an empty string.
                if (isManualMode.toInt() == 1)
                    return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {

                // Answers 0, 1 and 2 are spouse, father and mother, in the SpinnerInput array
                // order above, and are written to s1aq7, s1aq8 and s1aq9.
                for (Askable ab : self.getAdapter().getAskables()) {
                    GroupInputSPI3x sp = (GroupInputSPI3x) ab;
                    S1AModel member = mSnoToMemberMap.get(sp.getExtra(0).toInt());

                    member.s1aq7 = intOrNull(sp.getAnswers()[0]);
                    member.s1aq8 = intOrNull(sp.getAnswers()[1]);
                    member.s1aq9 = intOrNull(sp.getAnswers()[2]);


                    member.ts_updated = SystemUtils.getUnixTs();

                    try {
                        // Saved one member at a time with update(); the first failure stops the
                        // loop and returns its message.
                        manager.getViewModel().getFormRepository().getDatabase().update(member);
                    } catch (Exception e) {
                        ExceptionReporter.handle(e);
                        return ErrorStatementProvider.Make.newStatement("failed save data: " + e.getMessage());
                    }
                }

                return null;
            }

            // A missing answer clears the stored field to null instead of keeping the old value.
            private Integer intOrNull(ValueStore valueStore) {
                return (valueStore == null) ? null : valueStore.toInt();
            }
        });


        //***************** STEP IV: Share back updated roster ***********************
        Question rosterSkip = new Question(
                __.newLabel(
                        "Step 4: Share back updated Roster Data"
                ),
                new ButtonInputAdapter(

                        new ButtonInput(
                                __.newLabel("Share via QR Code"),
                                v -> {
                                    // Only __S1AModel entries are encoded; S1AModel entries are
                                    // not part of the shared payload.
                                    List<__S1AModel> members = mViewModel.getSectionEntriesFor(__S1AModel.class, mViewModel.getFormContext());

                                    View dialogue = mContext.getLayoutInflater().inflate(R.layout.dlg_qr_image, null);
                                    LinearLayout containerQR = dialogue.findViewById(R.id.container_img_qr);

                                    // Example: 23 members at 10 per code gives ceil(2.3) = 3
                                    // codes. With no members the count is 0, no code is drawn, and
                                    // the title reads "0 QR Codes".
                                    int qrCount = (int) Math.ceil((double) members.size() / MEMBER_PER_QR);

                                    ((TextView) dialogue.findViewById(R.id.tv_title)).setText(Html.fromHtml(qrCount + " QR Code" + ((qrCount == 1) ? "" : "s") + " generated for the transfer"));

                                    // The dialog cannot be cancelled, so OK is the only way to
                                    // close it, and closing it also advances to the next question.
                                    AlertDialog.Builder dialogBuilder = mContext.getUXToolkit().getDialogBuilder().setView(dialogue);

                                    AlertDialog alert = dialogBuilder.setCancelable(false).create();
                                    dialogue.findViewById(R.id.btnOK).setOnClickListener(v1 -> {
                                        alert.dismiss();
                                        mContext.getNavigationToolkit().askNextQuestion();
                                    });


                                    // one QR code per MEMBER_PER_QR members
                                    for (int currentMemberIndex = 0, i = 1, offset = 0; offset < members.size(); i++, offset += MEMBER_PER_QR) {

                                        //prepare qr container from template
                                        LinearLayout qr = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.item_img_qr, containerQR, false);
                                        final ImageView img = qr.findViewById(R.id.img);
                                        final TextView qrTv = qr.findViewById(R.id.tv);
                                        containerQR.addView(qr);


                                        // Payload format:
                                        // "PCode,HHNo|sno,s1aq2,s1aq7,s1aq8,s1aq9|..." for up to
                                        // MEMBER_PER_QR members. Null Integer fields are written
                                        // by StringBuilder as the text "null".
                                        StringBuilder data = new StringBuilder(10000);
                                        StringBuilder qrHeader = new StringBuilder(1000);
                                        // Header starts as, for example, "<bigger>1 / 3</bigger>
                                        // <small> ( ", and each sno then adds "sno, ".
                                        qrHeader.append("<bigger>").append(i).append(" / ").append(qrCount).append("</bigger> <small> ( ");
                                        data.append(mViewModel.getFormContext().getPCode()).append(',')
                                                .append(mViewModel.getFormContext().getHHNo()).append('|');


                                        // currentMemberIndex carries on across codes, so with 23
                                        // members and 10 per code the codes hold indices 0 to 9,
                                        // 10 to 19 and 20 to 22.
                                        for (int j = 0; j < MEMBER_PER_QR && currentMemberIndex < mViewModel.getSectionEntriesCountFor(__S1AModel.class, mViewModel.getFormContext()); j++) {
                                            S1AModel m = members.get(currentMemberIndex++);
                                            qrHeader.append(m.sno).append(", ");
                                            data.append(m.sno).append(",")
                                                    .append(m.s1aq2).append(",")
                                                    .append(m.s1aq7).append(",")
                                                    .append(m.s1aq8).append(",")
                                                    .append(m.s1aq9)
                                                    .append("|");
                                        }

                                        // Drops the final '|' so the payload ends on the last
                                        // member's fields.
                                        data.deleteCharAt(data.length() - 1);

                                        // After members, the header ends in ", ". Removing the
                                        // comma gives, for example, "( 1, 2 )</small>"; otherwise
                                        // it ends in "( ", and the '(' is removed instead.
                                        if (qrHeader.charAt(qrHeader.length() - 2) == ',') {
                                            qrHeader.deleteCharAt(qrHeader.length() - 2);
                                            qrHeader.append(")</small>");
                                        } else {
                                            qrHeader.deleteCharAt(qrHeader.length() - 2);
                                            qrHeader.append("</small>");
                                        }

                                        qrTv.setText(Html.fromHtml(qrHeader.toString()));

                                        try {
                                            //generate bitmap
                                            int side = StaticUtils.getScreenWidthHeight(mContext)[0] - 100;
                                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                            Bitmap bitmap = barcodeEncoder.encodeBitmap(data.toString(), BarcodeFormat.QR_CODE, side, side);
                                            img.setImageBitmap(bitmap);
                                        } catch (WriterException e) {
                                            // An encoding failure alerts on the handler's thread
                                            // and reports the error; the loop continues, leaving
                                            // that code's image empty.
                                            StaticUtils.getHandler().post(() -> mContext.getUXToolkit().alert("err : " + e.getMessage()));
                                            ExceptionReporter.handle(e);
                                        }
                                    }

                                    // Shown only after every code has been built and added to the
                                    // container.
                                    alert.show();

                                }),
                        new ButtonInput(
                                __.newLabel("Share via Internet"),
                                v -> {
                                }),
                        new ButtonInput(
                                __.newLabel("Share via USB"),
                                v -> {
                                }),
                        new ButtonInput(
                                __.newLabel("Share via P2P"),
                                v -> {

                                }),
                        new ButtonInput(
                                __.newLabel("Share via Bluetooth"),
                                v -> {

                                })
                ));

        // Same layout as step 1: indices 1 to 4 are the Internet, USB, P2P and Bluetooth buttons,
        // and only QR sharing stays usable.
        rosterSkip.getAdapter().getAskables()[1].lock();
        rosterSkip.getAdapter().getAskables()[2].lock();
        rosterSkip.getAdapter().getAskables()[3].lock();
        rosterSkip.getAdapter().getAskables()[4].lock();

        insertQuestion(rosterSkip).setConditions(
                new Question.Conditions() {
                    @SuppressWarnings("RedundantIfStatement")
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // Skipped the same way as steps 2 and 3 in manual mode.
                        if (isManualMode.toInt() == 1)
                            return "";
                        return null;
                    }

                    @SuppressWarnings("RedundantIfStatement")
                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {


                        // Nothing is checked or saved; the QR dialog's OK button advances the
                        // questionnaire.
                        return null;
                    }
                }
        );


        //************************ MANUAL SPOUSES ****************************

        insertQuestion(__.makeGI(
                __.newLabelWithHint("Step 2: Specify Father, Mother and Spouse where applicable <em><u>(Manual Mode)</u></em>",
                        "Required codes could be obtained from other tablet from <u>Merge Rosters</u> manual options." +
                                " If any member <u>not alive enter code '98'</u> and if <u>not in the roster enter code '99'</u>"),
                () -> {

                    // Manual mode works only on S1AModel entries and fills mSnoToMemberMap itself,
                    // since step 2's builder may never have run.
                    List<GroupInput> memberInputs = new ArrayList<>();

                    List<S1AModel> femaleMembers = new ArrayList<>(mViewModel.getSectionEntriesFor(S1AModel.class, mViewModel.getFormContext()));

                    for (RosterSection s1AModel : femaleMembers) {
                        S1AModel m = (S1AModel) s1AModel;

                        mSnoToMemberMap.put(m.sno, m);

                        // Two-digit IDs. Father and mother inputs also accept 98 and 99, the codes
                        // the hint gives for not alive and not in the roster; the spouse input
                        // passes 99 only.
                        KeyboardInput[] subInputs = new KeyboardInput[]{
                                new KeyboardInput(
                                        __.newLabel("Spouse ID"),
                                        2,
                                        new BetweenOrEqualValidator(new ValueStore(1), new ValueStore(50), new ValueStore(99))
                                ),

                                new KeyboardInput(
                                        __.newLabel("Father ID"),
                                        2,
                                        new BetweenOrEqualValidator(new ValueStore(1), new ValueStore(50), new ValueStore(98), new ValueStore(99))
                                ),

                                new KeyboardInput(
                                        __.newLabel("Mother ID"),
                                        2,
                                        new BetweenOrEqualValidator(new ValueStore(51), new ValueStore(getMaxSNo(femaleMembers)), new ValueStore(98), new ValueStore(99))
                                )
                        };

                        // Mother ID starts locked; the long-press handler added on unlock is the
                        // way to edit it.
                        subInputs[2].lock();

                        // Extra 0 is the sno, used by the listener and post-condition as the map
                        // key; the label adds the s1aq6 label.
                        GroupInputGridKBI input = new GroupInputGridKBI(
                                __.newLabel("<bigger>" + mLabelMaker.makeLabel(m) + "</bigger> - " + mContext.getLabelProvider().getLabel("s1aq6_" + m.s1aq6)),
                                ColumnCount.TRIPLE,
                                subInputs,
                                null,
                                m.sno.toString()
                        );


                        // Preloads stored s1aq7 to s1aq9 in sub-input order, leaving null where
                        // nothing was stored.
                        input.setAnswers(
                                new ValueStore[]{
                                        m.s1aq7 == null ? null : new ValueStore(m.s1aq7.intValue()),
                                        m.s1aq8 == null ? null : new ValueStore(m.s1aq8.intValue()),
                                        m.s1aq9 == null ? null : new ValueStore(m.s1aq9.intValue()),
                                }
                        );

                        memberInputs.add(input);
                    }

                    return memberInputs.toArray(new GroupInput[0]);
                })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if (toState == QuestionStates.UNLOCKED) {
                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputGridKBI sp = (GroupInputGridKBI) ab;

                        // Reads s1aq6 directly. Any value other than 2 locks the spouse ID and
                        // clears its validator.
                        if (mSnoToMemberMap.get(sp.getExtra(0).toInt()).s1aq6 != 2) {
                            sp.getSubInputs()[0].lock();
                            ((KeyboardInput) sp.getSubInputs()[0]).setValidator(null);
                        }

                        // Toggles the mother ID lock on long press; unlike step 2, this toggle
                        // neither checks the question state nor changes the highlight.
                        sp.getSubInputs()[2].getView().setOnLongClickListener(v -> {
                            if (sp.getSubInputs()[2].isUnlocked()) {
                                return sp.getSubInputs()[2].lock();
                            } else {
                                return sp.getSubInputs()[2].unlock();
                            }
                        });
                    }
                }
            }
        }).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Reverse of the other steps: this step returns an empty string in import mode.
                if (isManualMode.toInt() == 0)
                    return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {

                // Blank answers become null fields. Each member gets a fresh ts_updated and is
                // written with replaceOrThrow, and the first failure ends the loop.
                try {

                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputGridKBI sp = (GroupInputGridKBI) ab;
                        S1AModel member = mSnoToMemberMap.get(sp.getExtra(0).toInt());

                        ValueStore[] ans = sp.getAnswers();


                        member.s1aq7 = (ans[0] == null) ? null : ans[0].toInt();
                        member.s1aq8 = (ans[1] == null) ? null : ans[1].toInt();
                        member.s1aq9 = (ans[2] == null) ? null : ans[2].toInt();
                        member.ts_updated = SystemUtils.getUnixTs();

                        manager.getViewModel().getFormRepository().getDatabase().replaceOrThrow(member);
                    }


                } catch (Exception e) {
                    ExceptionReporter.handle(e);
                    return ErrorStatementProvider.Make.newStatement("Operation failed: " + e.getMessage());
                }

                return null;
            }
        });
    }

    /**
     * Null stays null, so an unset stored field leaves the spinner without a preselected member.
     */
    private ValueStore valueStoreOrNull(Integer integer) {
        return (integer == null) ? null : new ValueStore(integer.intValue());

    }

    /**
     * Options are a placeholder ("Specify Spouse" when the candidate's marital status is 2,
     * otherwise " - "), then the allowed members from the list passed in, then the two fixed
     * entries with ids 98 and 99.
     */
    public HouseholdMembersSpinnerInput makeSpinnerForSpouse(List<RosterSection> members, final RosterSection candidate) {
        List<SpinnerItemRoster> options = new ArrayList<>();
        options.add(new SpinnerItemRoster(candidate.getMaritalStatus() == 2 ? "Specify Spouse" : " - "));

        for (RosterSection m : members) {

            // Only members with marital status 2 can be offered; getMaritalStatus is unboxed here,
            // so it must not be null.
            if (m.getMaritalStatus() != 2) {
                continue;
            }

            // If either person is head or spouse (codes 1, 2), the pair is offered only when both
            // are: a head with a code 2 member is offered, a head with a code 3 member is not.
            if (eitherIsIn(m, candidate, 1, 2)) {

                if (bothAreIn(m, candidate, 1, 2)) {
                    options.add(new SpinnerItemRoster(m, mLabelMaker));
                }
            } else if (Objects.equals(candidate.getRelationCode(), m.getRelationCode())) {

                if (isIn(candidate, 4, 5, 7, 8, 9, 10, 11, 12, 13, 14)) {
                    options.add(new SpinnerItemRoster(m, mLabelMaker));
                }

            } else if (bothAreIn(m, candidate, 11, 6) ||
                    bothAreIn(m, candidate, 5, 6) ||
                    bothAreIn(m, candidate, 5, 9) ||
                    bothAreIn(m, candidate, 3, 6) ||
                    bothAreIn(m, candidate, 3, 12) ||
                    bothAreIn(m, candidate, 3, 10) ||
                    bothAreIn(m, candidate, 9, 10) ||
                    bothAreIn(m, candidate, 9, 11) ||
                    bothAreIn(m, candidate, 9, 3) ||
                    bothAreIn(m, candidate, 6, 10) ||
                    bothAreIn(m, candidate, 4, 10)) {
                // these relation pairs can not be spouses of each other
            } else {
                // Any pair not matched above is offered.
                options.add(new SpinnerItemRoster(m, mLabelMaker));
            }
        }

        // Fixed entries with member ids 98 and 99 sit after the members so the same codes the
        // manual step accepts can be picked. They return null for all other getters and never
        // reach isIn.
        options.add(new SpinnerItemRoster(new RosterSection() {
            @Override
            public String getName() {
                return "Member not Alive";
            }

            @Override
            public Integer getRelationCode() {
                return null;
            }

            @Override
            public Integer getGenderCode() {
                return null;
            }

            @Override
            public Integer getMemberId() {
                return 98;
            }

            @Override
            public Integer getAge() {
                return null;
            }

            @Override
            public Integer getMaritalStatus() {
                return null;
            }

        }));
        options.add(new SpinnerItemRoster(new RosterSection() {
            @Override
            public String getName() {
                return "Not in the Roster";
            }

            @Override
            public Integer getRelationCode() {
                return null;
            }

            @Override
            public Integer getGenderCode() {
                return null;
            }

            @Override
            public Integer getMemberId() {
                return 99;
            }

            @Override
            public Integer getAge() {
                return null;
            }

            @Override
            public Integer getMaritalStatus() {
                return null;
            }

        }));

        return new HouseholdMembersSpinnerInput("spi_spouse", options);
    }

    /**
     * Builds a parent spinner: the hint placeholder, then members passing the filters below, then
     * the same 98 and 99 entries. Relation and age values are unboxed, so they must not be null
     * for listed members or the candidate.
     */
    public HouseholdMembersSpinnerInput makeSpinnerForParent(List<RosterSection> members, String hint, final RosterSection candidate) {
        List<SpinnerItemRoster> options = new ArrayList<>();
        options.add(new SpinnerItemRoster(hint));

        for (RosterSection m : members) {

            // When both codes are between 1 and 12, a member with the candidate's own relation
            // code is never offered as a parent.
            if (m.getRelationCode() >= 1 && m.getRelationCode() <= 12 && candidate.getRelationCode() >= 1 && candidate.getRelationCode() <= 12) {
                if (Objects.equals(m.getRelationCode(), candidate.getRelationCode()))
                    continue;
            }

            // skip members whose marital status rules them out as parents
            if (m.getMaritalStatus() == 1 || m.getMaritalStatus() == 6)
                continue;

            // Both in the direct-relation set: the member must be strictly older, so equal ages
            // are skipped, and the pair must match a listed combination. For example, a code 3
            // candidate aged 10 and a code 1 member aged 40 match (1, 3) and are offered.
            if (areDirectlyRelated(m, candidate)) {

                if (candidate.getAge() >= m.getAge()) {
                    continue;
                }

                if (bothAreIn(m, candidate, 1, 3) ||
                        bothAreIn(m, candidate, 1, 5) ||
                        bothAreIn(m, candidate, 2, 3) ||
                        bothAreIn(m, candidate, 2, 9) ||
                        bothAreIn(m, candidate, 2, 10) ||
                        bothAreIn(m, candidate, 2, 11) ||

                        bothAreIn(m, candidate, 3, 4) ||
                        bothAreIn(m, candidate, 5, 6) ||
                        bothAreIn(m, candidate, 5, 11) ||
                        bothAreIn(m, candidate, 6, 7) ||
                        bothAreIn(m, candidate, 9, 7) ||
                        bothAreIn(m, candidate, 11, 12)) {

                    options.add(new SpinnerItemRoster(m, mLabelMaker));
                }
            } else if (bothAreIn(m, candidate, 8, 9) ||
                    bothAreIn(m, candidate, 10, 11) ||
                    bothAreIn(m, candidate, 12, 11) ||
                    bothAreIn(m, candidate, 5, 11) ||
                    bothAreIn(m, candidate, 9, 10) ||
                    bothAreIn(m, candidate, 3, 4) ||
                    bothAreIn(m, candidate, 8, 4)) {
                options.add(new SpinnerItemRoster(m, mLabelMaker));
            } else if (candidate.getRelationCode() == 14) {
                options.add(new SpinnerItemRoster(m, mLabelMaker));
            }
        }

        options.add(new SpinnerItemRoster(new RosterSection() {
            @Override
            public String getName() {
                return "Member not Alive";
            }

            @Override
            public Integer getRelationCode() {
                return null;
            }

            @Override
            public Integer getGenderCode() {
                return null;
            }

            @Override
            public Integer getMemberId() {
                return 98;
            }

            @Override
            public Integer getAge() {
                return null;
            }

            @Override
            public Integer getMaritalStatus() {
                return null;
            }

        }));
        options.add(new SpinnerItemRoster(new RosterSection() {
            @Override
            public String getName() {
                return "Not in the Roster";
            }

            @Override
            public Integer getRelationCode() {
                return null;
            }

            @Override
            public Integer getGenderCode() {
                return null;
            }

            @Override
            public Integer getMemberId() {
                return 99;
            }

            @Override
            public Integer getAge() {
                return null;
            }

            @Override
            public Integer getMaritalStatus() {
                return null;
            }

        }));

        return new HouseholdMembersSpinnerInput("spi_spouse", options);
    }

    /**
     * True only when both relation codes are in the listed set; a single member in the set is not
     * enough.
     */
    private boolean areDirectlyRelated(RosterSection m1, final RosterSection m2) {
        return bothAreIn(m1, m2, 1, 2, 3, 5, 6, 7, 9, 11, 12);
    }


    /**
     * Returns on the first match; an empty code list returns false. The relation code is unboxed,
     * so it must not be null.
     */
    private boolean isIn(RosterSection m, int... relation) {
        for (int r : relation) {
            if (m.getRelationCode() == r) {
                return true;
            }
        }
        return false;
    }

    /**
     * At least one of the two has a listed code.
     */
    private boolean eitherIsIn(RosterSection m1, RosterSection m2, int... relation) {
        return isIn(m1, relation) || isIn(m2, relation);
    }

    /**
     * Both have a listed code, not necessarily the same one.
     */
    private boolean bothAreIn(RosterSection m1, RosterSection m2, int... relation) {
        return isIn(m1, relation) && isIn(m2, relation);
    }

    private void highlight(Askable v) {
        // Translucent yellow row background marking rows that need attention.
        v.getView().setBackgroundColor(Color.parseColor("#11FFFF00"));
    }

    private void unhighlight(Askable v) {
        v.getView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Every lock clears the highlight first, so a locked row never stays marked. Returns the
     * Askable's lock result, which the long-press listeners pass on as "consumed".
     */
    @SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
    private boolean lock(Askable v) {
        unhighlight(v);
        return v.lock();
    }

    /**
     * Highlights before unlocking, so any row opened for editing is visibly marked.
     */
    @SuppressWarnings({"ConstantConditions", "UnusedReturnValue"})
    private boolean unlock(Askable v) {
        highlight(v);
        return (v.unlock());
    }

    /**
     * Largest sno in the list, or 0 when the list is empty; used as the upper bound for the manual
     * mother ID.
     */
    private int getMaxSNo(List<S1AModel> members) {
        int max = 0;

        for (S1AModel m : members) {
            if (m.sno > max) {
                max = m.sno;
            }
        }
        return max;
    }
}
