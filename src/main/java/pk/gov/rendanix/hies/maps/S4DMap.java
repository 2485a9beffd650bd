/*
 * Builds the question list for one member's S4D section: a presence question s4dq0, then group
 * s4dg1 of nested radio and keyboard inputs, then group s4dg2. The presence question prefills and
 * checks its answer against the member's S4A entry, fetched through the view model and cached in a
 * field, and against saved S4D entries. Answer 2 on presence, or 3 on s4dq1, moves the range to
 * the end. The dependency links at the end chain the three questions in order.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4DModel;

public class S4DMap extends QuestionnaireMap {


    /**
     * Cached S4A entry, looked up again whenever it is null or belongs to a member other than the
     * current one.
     */
    private S4AModel s4a;

    public S4DMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions(){

        // Shared key map: key 7 ties an s4dq3 choice to ("4d","q3"), and the map is later cleared
        // and refilled for s4dq9.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

        // This question is required, like the other inputs here.
        Question q0 = insertQuestion(__.makeMultiColRBI("s4dq0", ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                ViewModelSection viewModel = manager.getViewModel();

                if(s4a==null || s4a.sno != viewModel.getCurrentMemberID())
                    s4a = (S4AModel) viewModel.getSectionEntryByFormContext(
                            viewModel.getFormContext()
                                    .cloneWith(
                                            MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class),
                                            viewModel.getCurrentMemberID()
                                    )
                    );

                // A fetched entry for another member is dropped so the fallback scan below
                // applies.
                if(s4a!=null && s4a.sno != viewModel.getCurrentMemberID())
                    s4a = null;

                // With no S4A answer, the first saved S4D answer for the member is prefilled, e.g.
                // 2 gives "s4dq0_2". Returning null shows the question.
                if(s4a==null || s4a.s4aq0==null){
                    for(SectionModel s: viewModel.getSectionEntries()) {
                        S4DModel model = (S4DModel) s;
                        // Entries of this member with no s4dq0 are skipped; the first one with a
                        // value is loaded and ends the scan.
                        if(viewModel.nseCurrentMemberId(model.sno) && model.s4dq0 != null) {
                            self.loadAnswer("s4dq0_" + model.s4dq0, new ValueStore(model.s4dq0.intValue()));
                            break;
                        }
                    }
                    return null;
                }

                // S4A's recorded answer takes precedence over saved S4D entries.
                self.loadAnswer("s4dq0_"+s4a.s4aq0, new ValueStore(s4a.s4aq0.intValue()));
                return null;
            }
            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ViewModelSection viewModel = manager.getViewModel();
                if(s4a==null || s4a.sno != viewModel.getCurrentMemberID())
                    s4a = (S4AModel) viewModel.getSectionEntryByFormContext(
                            viewModel.getFormContext()
                                    .cloneWith(
                                            MetaManifest.getInstance().getSectionNumberFromClass(S4AActivity.class),
                                            viewModel.getCurrentMemberID()
                                    )
                    );
                // The answer must match S4A's recorded answer and every saved S4D answer for the
                // member, otherwise the presence error is returned.
                if(s4a!=null && s4a.s4aq0 != null && s4a.s4aq0 != self.getAnswers()[0][0].toInt())
                    return ErrorStatements.getInstance().presence_can_not_be_changed;
                // Saved entries whose s4dq0 is null take no part in the comparison.
                for(SectionModel s: viewModel.getSectionEntries()) {
                    S4DModel model = (S4DModel) s;
                    if(viewModel.nseCurrentMemberId(model.sno))
                        if(model.s4dq0 != null && self.getAnswers()[0][0].toInt() != model.s4dq0)
                            return ErrorStatements.getInstance().presence_can_not_be_changed;
                }
                // Answer 2 skips s4dg1 and s4dg2 by moving the range to the end.
                if(self.getAnswers()[0][0].toInt() == 2){
                    manager.changeQuestionRangeToEnd();
                    return null;
                }
                return null;
            }
        });
        specifiable.put(7, new DatumIdentifier("4d","q3"));



        // s4dq1 opens its nested inputs only when its first answer is non-null and equal to 1 or
        // 2; nested radios s4dq2a, s4dq5 and s4dq7 each open their own keyboard inputs, bounded 0
        // to 99, except s4dq4 at 0 to 9.
        Question q1 = insertQuestion(__.makeGI("s4dg1", new GroupInput[]{__.prepareGI_RadioCheckedInput(



                "s4dq1",ColumnCount.TRIPLE,answers -> answers[0]!=null &&( answers[0].toInt() == 1 || answers[0].toInt() == 2)


                ,new GroupInput[]{__.prepareGI_RadioCheckedInput(
                        "s4dq2a",
                        new GroupInput[]{
                        __.prepareGI_KBI("s4dq2b", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99))),
                        __.prepareGI_RBI("s4dq3", new RequiredValidator(), specifiable),
                        __.prepareGI_KBI("s4dq4", 2, new BetweenValidator(new ValueStore(0), new ValueStore(9)))
                        }
                ,new RequiredValidator())

                ,__.prepareGI_RadioCheckedInput(
                        "s4dq5",
                        __.prepareGI_KBI("s4dq6", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99)))
                ,new RequiredValidator())

                ,__.prepareGI_RadioCheckedInput(
                        "s4dq7",
                        __.prepareGI_KBI("s4dq8", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99)))
                ,new RequiredValidator())}




                ,new RequiredValidator())})).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Reads the group's first askable, s4dq1, through the adapter; answer 3 ends the
                // range, while a null or empty answer changes nothing.
                ValueStore[] ans = self.getAdapter().getAskables()[0].getAnswers();
                if (ans!=null && ans.length>0 && ans[0].toInt()==3)
                    manager.changeQuestionRangeToEnd();
                return null;
            }
        });
        // Clearing drops key 7 before the map is reused for s4dq9.
        specifiable.clear();

        // Separate maps because s4dq9, s4dq10 and s4dq12 sit in one group and each needs its own
        // key: 4, 9 and 7.
        HashMap<Integer, DatumIdentifier> specifiable2 = new HashMap<>();

        HashMap<Integer, DatumIdentifier> specifiable3 = new HashMap<>();
        specifiable.put(4, new DatumIdentifier("4d","q9"));
        specifiable2.put(9, new DatumIdentifier("4d","q10"));
        specifiable3.put(7, new DatumIdentifier("4d","q12"));




        // s4dq11a opens s4dq11b (0 to 99) and s4dq12 as nested inputs; s4dq14 pairs a button with
        // a keyboard input.
        Question q2 = insertQuestion(__.makeGI("s4dg2", new GroupInput[]{
                __.prepareGI_RBI("s4dq9",ColumnCount.DOUBLE,new RequiredValidator(),specifiable),
                __.prepareGI_RBI("s4dq10",ColumnCount.DOUBLE,new RequiredValidator(),specifiable2),
                __.prepareGI_RadioCheckedInput(
                        "s4dq11a",
                        new GroupInput[]{
                        __.prepareGI_KBI("s4dq11b", 2, new BetweenValidator(new ValueStore(0), new ValueStore(99))),
                        __.prepareGI_RBI("s4dq12",ColumnCount.DOUBLE,new RequiredValidator(),specifiable3)
                        }
                        ,new RequiredValidator()),
                __.prepareGI_RBI("s4dq13",ColumnCount.DOUBLE,new RequiredValidator()),
                __.prepareGI_BtnKBI("s4dq14",2, new RequiredValidator(),(btn, kbi, which) -> {
                    // Button choice 1 writes "0" and choice 2 writes "99" into the keyboard input;
                    // any other choice leaves its text unchanged.
                    if(which==1)kbi.setText("0");
                    else if(which==2)kbi.setText("99");
                })}));



        // Chains s4dq0 to s4dg1 and s4dg1 to s4dg2.
        q0.addDependentQuestion(q1);
        q1.addDependentQuestion(q2);
    }
}
