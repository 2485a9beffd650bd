/*
 * Builds a questionnaire screen that moves household roster members between tablets so that
 * spouse, father and mother codes can be merged. Step 1 offers two ways forward: render the
 * completed members as one or more QR codes, or go straight to manual entry. Step 4 starts a QR
 * scan, and Step 3 is a per-member grid for the codes, which are written back to the stored
 * models. Two shared flags set by the buttons decide which later questions the preconditions let
 * through. A map from serial number to member, filled when the grid is built, links the grid rows
 * back to their models.
 */
package pk.gov.rendanix.hies.maps;

import android.app.AlertDialog;
import android.graphics.Bitmap;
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

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridKBI;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.inputs.singular.adapters.ButtonInputAdapter;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenOrEqualValidator;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.StaticUtils;
import pk.gov.rendanix.utils.SystemUtils;

public class MergeRosterMap extends QuestionnaireMap {
    /**
     * Label builder for roster members, fetched from the activity at the start of initQuestions
     * and used for each grid row's heading.
     */
    SpinnerItemMember.LabelMaker mLabelMaker;
    /**
     * Maximum members encoded per QR code; the field value is replaced in the constructor by the
     * configured count.
     */
    public int MEMBER_PER_QR = 5;
    ActivitySection mContext;
    ViewModelSection mViewModel;
    /**
     * Serial number to member model, filled while the Step 3 grid is built; the state-change
     * listener and PostCondition both rely on it to find the model behind each row.
     */
    final Map<Integer, S1AModel> mIdToMemberMap;

    /**
     * All fields are assigned before construct is invoked, so anything it triggers already sees
     * the context, view model, map and configured per-QR count.
     */
    public MergeRosterMap(ActivitySection context, QuestionnaireBuilder questionBuilder) {
        mContext = context;
        mViewModel = context.getViewModel();
        mIdToMemberMap = new HashMap<>();
        MEMBER_PER_QR = CustomApplication.getConfigurations().MEMBER_COUNT_PER_QR;
        construct(questionBuilder);
    }

    @Override
    protected void initQuestions() throws IllegalMethodCallException {
        mLabelMaker = mContext.getDefaultLabelMakerForItemSpinnerRoster();

        insertHeader("header_roster");

        // Flags shared by the button lambdas and the preconditions below: manual mode is set to 1
        // only by the manual-merge button, and data-shared is set to 1 only by the QR dialog's OK
        // button.
        final ValueStore isManualMode = new ValueStore(0);
        final ValueStore isDataShared = new ValueStore(0);

        Question rosterSharing = new Question(
                __.newLabelWithHint("Step 1: Export Roster Data", "If Roster Data has already been shared with other table then you can goto <b><u>Step 2</u></b> by simply going to next question"),
                new ButtonInputAdapter(new ButtonInput[]{
                        new ButtonInput(__.newLabel("Share via QR Code"), v -> {
                            isManualMode.setValue(0);
                            View dialogue = mContext.getLayoutInflater().inflate(R.layout.dlg_qr_image, null);
                            LinearLayout containerQR = dialogue.findViewById(R.id.container_img_qr);

                            // Number of QR codes is the member count divided by MEMBER_PER_QR,
                            // rounded up; 12 members at 5 per code gives ceil(2.4) = 3.
                            int qrCount = (int) Math.ceil((double) mViewModel.getHouseholdMembers().size() / MEMBER_PER_QR);

                            ((TextView) dialogue.findViewById(R.id.tv_title)).setText(Html.fromHtml(qrCount + " QR Code" + (qrCount == 1 ? "" : "s") + " generated for the Roster"));

                            AlertDialog alert = mContext.getUXToolkit().getDialogBuilder()
                                    .setView(dialogue)
                                    .setCancelable(false)
                                    .create();

                            // The dialog is not cancelable, so OK is its only exit; it records
                            // that data was shared and advances the questionnaire.
                            dialogue.findViewById(R.id.btnOK).setOnClickListener(v1 -> {
                                isDataShared.setValue(1);
                                alert.dismiss();
                                mContext.getNavigationToolkit().askNextQuestion();
                            });

                            // Each pass fills one QR code; i steps by MEMBER_PER_QR to bound the
                            // pass count, while memberIndex carries on across passes, so with 12
                            // members and 5 per code the passes take members 0 to 4, 5 to 9 and 10
                            // to 11.
                            for (int i = 0, qrIndex = 1, memberIndex = 0; i < mViewModel.getHouseholdMembers().size(); i += MEMBER_PER_QR, qrIndex++) {
                                LinearLayout qr = (LinearLayout) mContext.getLayoutInflater().inflate(R.layout.item_img_qr, containerQR, false);
                                ImageView img = qr.findViewById(R.id.img);
                                TextView qrTv = qr.findViewById(R.id.tv);
                                containerQR.addView(qr);

                                StringBuilder sb = new StringBuilder();
                                StringBuilder sb2 = new StringBuilder();


                                // sb2 builds the caption shown under the code, such as "1 / 3"
                                // followed by the serial numbers it holds; sb builds the payload,
                                // whose first line is PCode and household number joined by a pipe.
                                sb2.append("<bigger>").append(qrIndex).append(" / ").append(qrCount).append("</bigger> <small> ( ");
                                sb.append(mViewModel.getFormContext().getPCode()).append('|').append(mViewModel.getFormContext().getHHNo()).append('\n');

                                // The inner loop ends after MEMBER_PER_QR members or once
                                // memberIndex reaches the S1A entry count for the form.
                                for (int j = 0; j < MEMBER_PER_QR && memberIndex < mViewModel.getSectionEntriesCountFor(S1AModel.class, mViewModel.getFormContext()); j++) {
                                    RosterSection member = mViewModel.getHouseholdMembers().get(memberIndex++);
                                    // Only members with entry_status 2 go into the payload; the
                                    // others still use up a slot, so a code can carry fewer than
                                    // MEMBER_PER_QR members. Each included member adds one line of
                                    // ten pipe-separated fields.
                                    if (member.entry_status == 2) {
                                        sb2.append(member.sno).append(", ");
                                        S1AModel m = (S1AModel) member;
                                        sb.append(m.aid).append('|').append(m.sno).append('|').append(m.s1aq1).append('|').append(m.s1aq2).append('|').append(m.s1aq3).append('|').append(m.s1aq52a).append('|').append(m.s1aq52b).append('|').append(m.s1aq52c).append('|').append(m.s1aq6).append('|').append(m.s1aq8).append('\n');
                                    }
                                }
                                // If at least one serial was added, the caption ends in ", " and
                                // the comma is removed before ")" closes it, for example "( 1, 2
                                // )". Otherwise it ends in "( " and the opening bracket is
                                // removed, leaving only the index inside the small tag.
                                if (sb2.charAt(sb2.length() - 2) == ',') {
                                    sb2.deleteCharAt(sb2.length() - 2);
                                    sb2.append(")</small>");
                                } else {
                                    sb2.deleteCharAt(sb2.length() - 2);
                                    sb2.append("</small>");
                                }

                                qrTv.setText(Html.fromHtml(sb2.toString()));

                                String data = sb.toString();

                                try {
                                    // The QR bitmap is square, with each side equal to the first
                                    // value from getScreenWidthHeight minus 100.
                                    int side = StaticUtils.getScreenWidthHeight(mContext)[0] - 100;
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.encodeBitmap(data, BarcodeFormat.QR_CODE, side, side);
                                    img.setImageBitmap(bitmap);
                                } catch (WriterException e) {
                                    ExceptionReporter.handle(e);
                                    mContext.getUXToolkit().alert("err : " + e.getMessage());
                                }
                            }
                            alert.show();
                        }),
                        new ButtonInput(__.newLabel("Share via Internet"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Share via USB"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Share via P2P"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Share via Bluetooth"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Merge Roster Manually"), v -> {
                            isManualMode.setValue(1);
                            mContext.getNavigationToolkit().askNextQuestion();
                        }),
                })
        );

        // Of the six Step 1 buttons, only the first (QR) and the last (manual) stay enabled; the
        // four between them are locked.
        rosterSharing.getAdapter().getAskables()[1].lock();
        rosterSharing.getAdapter().getAskables()[2].lock();
        rosterSharing.getAdapter().getAskables()[3].lock();
        rosterSharing.getAdapter().getAskables()[4].lock();

        insertQuestion(rosterSharing).setCritical();

        Question rosterUpdating = new Question(
                __.newLabelWithHint("Step 4: Update Roster", "Once merging process is completed in other tablet, the updated relationship codes could be received digitally or manually, Chose appropriate option from below for said purpose."),
                new ButtonInputAdapter(new ButtonInput[]{
                        new ButtonInput(__.newLabel("Update via QR Code"), v -> {
                            isManualMode.setValue(0);
                            // The scan result goes to the hosting activity rather than back to
                            // this lambda.
                            new IntentIntegrator(mContext).initiateScan();
                        }),
                        new ButtonInput(__.newLabel("Update via Internet"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Update via USB"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Update via P2P"), v -> {
                        }),
                        new ButtonInput(__.newLabel("Update via Bluetooth"), v -> {
                        }),
                }));

        // Only the QR option is left enabled in Step 4.
        rosterUpdating.getAdapter().getAskables()[1].lock();
        rosterUpdating.getAdapter().getAskables()[2].lock();
        rosterUpdating.getAdapter().getAskables()[3].lock();
        rosterUpdating.getAdapter().getAskables()[4].lock();

        // Manual mode makes this return an empty string, a case different from both null and an
        // error. Without manual mode, if no QR dialog was confirmed it returns an error statement;
        // otherwise it returns null.
        insertQuestion(rosterUpdating).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                if (isManualMode.toInt() == 1)
                    return "";
                if (isDataShared.toInt() == 0) {
                    return ErrorStatementProvider.Make.newStatement("Data not shared with other tablet, please either proceed with manual mode or share data with other tablet using any of the available options.");
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        }).setCritical();

        // The grid is built lazily by this lambda, which also fills mIdToMemberMap; the later
        // lookups by serial number depend on this having run.
        insertQuestion(__.makeGI(__.newLabelWithHint("Step 3: Specify Father, Mother and Spouse where applicable <em><u>(Manual Mode)</u></em>", "Required codes could be obtained from other tablet from <u>Merge Rosters</u> manual options. If any member <u>not alive enter code '98'</u> and if <u>not in the roster enter code '99'</u>"), () -> {
            List<GroupInput> memberInputs = new ArrayList<>();
            // Works on a copy of the S1A entries, and the same list is passed to getMaxSNo for the
            // father ID's upper bound.
            List<RosterSection> rosterMembers = new ArrayList<>(mViewModel.getSectionEntriesFor(S1AModel.class, mViewModel.getFormContext()));
            for (RosterSection member : rosterMembers) {
                S1AModel m = (S1AModel) member;

                mIdToMemberMap.put(m.sno, m);

                // The row heading is the member label plus the label looked up for that member's
                // s1aq6 value.
                String abIndex = __.newLabel("<bigger>" + mLabelMaker.makeLabel(member) + "</bigger> - " + mContext.getLabelProvider().getLabel("s1aq6_" + m.s1aq6));
                // Spouse accepts values built from 51, 97 and 99; father accepts 1 up to the
                // highest serial in the roster, plus 98 and 99 (the hint: not alive, not in
                // roster); mother uses a plain between check on 51 and 99.
                KeyboardInput[] abArr = new KeyboardInput[]{
                        new KeyboardInput(__.newLabel("Spouse ID"), 2, new BetweenOrEqualValidator(new ValueStore(51), new ValueStore(97), new ValueStore(99))),
                        new KeyboardInput(__.newLabel("Father ID"), 2, new BetweenOrEqualValidator(new ValueStore(1), new ValueStore(getMaxSNo(rosterMembers)), new ValueStore(98), new ValueStore(99))),
                        new KeyboardInput(__.newLabel("Mother ID"), 2, new BetweenValidator(new ValueStore(51), new ValueStore(99))),
                };

                // Father ID starts locked; the long-click toggle added when the question unlocks
                // is the only way this class unlocks it.
                abArr[1].lock();

                // The member's serial number is stored as extra 0, which the listener and
                // PostCondition read back with getExtra(0).toInt() to find the model.
                GroupInputGridKBI input = new GroupInputGridKBI(abIndex, ColumnCount.TRIPLE, abArr, new RequiredValidator(), new String[]{member.sno.toString()});

                // Pre-fills the three inputs from the stored s1aq7, s1aq8 and s1aq9; a null field
                // leaves that input without an answer.
                input.setAnswers(new ValueStore[]{
                        m.s1aq7 == null ? null : new ValueStore(m.s1aq7.intValue()),
                        m.s1aq8 == null ? null : new ValueStore(m.s1aq8.intValue()),
                        m.s1aq9 == null ? null : new ValueStore(m.s1aq9.intValue()),
                });
                memberInputs.add(input);
            }
            return memberInputs.toArray(new GroupInput[0]);
        })).setOnStateChangeListener(new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Runs only on the transition to UNLOCKED: any member whose s1aq6 is not 2 gets
                // the spouse input locked and its validator removed, so it is neither editable nor
                // validated.
                if (toState == QuestionStates.UNLOCKED) {
                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputGridKBI sp = (GroupInputGridKBI) ab;
                        if (mIdToMemberMap.get(sp.getExtra(0).toInt()).s1aq6 != 2) {
                            sp.getSubInputs()[0].lock();
                            ((KeyboardInput) sp.getSubInputs()[0]).setValidator(null);
                        }

                        // long click toggles the lock on the father ID input
                        sp.getSubInputs()[1].getView().setOnLongClickListener(v -> {
                            if (sp.getSubInputs()[1].isUnlocked())
                                return sp.getSubInputs()[1].lock();
                            else
                                return sp.getSubInputs()[1].unlock();
                        });
                    }
                }
            }
        }).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // Step 3 is skipped with an empty string unless manual mode was chosen; in manual
                // mode it returns null.
                if (isManualMode.toInt() == 0)
                    return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Each row's answers are copied into its model, the update time is stamped, and
                // the model is persisted with replaceOrThrow.
                try {
                    for (Askable ab : self.getAdapter().getAskables()) {
                        GroupInputGridKBI sp = (GroupInputGridKBI) ab;
                        S1AModel member = mIdToMemberMap.get(sp.getExtra(0).toInt());

                        ValueStore[] ans = sp.getAnswers();

                        // A missing answer clears the field to null instead of keeping the earlier
                        // value.
                        member.s1aq7 = ans[0] == null ? null : ans[0].toInt();
                        member.s1aq8 = ans[1] == null ? null : ans[1].toInt();
                        member.s1aq9 = ans[2] == null ? null : ans[2].toInt();

                        member.ts_updated = SystemUtils.getUnixTs();

                        manager.getViewModel().getFormRepository().getDatabase().replaceOrThrow(member);
                    }
                    return null;
                } catch (Exception e) {
                    // Any failure is reported and returned as an error statement. Rows saved
                    // before the failing one stay saved, and the rows after it are not attempted.
                    ExceptionReporter.handle(e);
                    return ErrorStatementProvider.Make.newStatement("Operation failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the largest serial number in the list, or 0 if the list is empty; serials 1, 2 and 5
     * give 5. No gaps are filled.
     */
    private int getMaxSNo(List<RosterSection> members) {
        int max = 0;
        for (RosterSection m : members) {
            if (m.sno > max)
                max = m.sno;
        }
        return max;
    }
}
