/*
 * Builds a two-part questionnaire section of numeric entry questions, ending with a question whose
 * two fields hold one sum per part. Headers mark the parts, and display conditions show or hide
 * later questions by reading answers of earlier ones. One shared state-change listener is attached
 * to every numeric question. Whenever one of them becomes LOCKED, it walks all questions except
 * the last, adds their answers into a running total per part, and writes both totals into the
 * closing question, which therefore has to stay the last one inserted.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputKBI;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.sections.S8Activity;

public class S8Map extends QuestionnaireMap {
    public S8Map(QuestionnaireBuilder qBuilder){
        construct(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Built here but inserted only at the very end, so the listener can refer to it and so it
        // sits in the one position the recount loop leaves out; field 0 receives the part-a total,
        // field 1 the part-b total.
        Question totalsQuestion = __.makeGI("s8totals", new GroupInput[]{
                __.prepareGI_KBI("s8aq16", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8bq12", 2, new RequiredValidator())
        });

        // One listener instance serves every numeric question and the totals question, and each
        // run recomputes both totals from zero instead of adjusting for the question that changed.
        Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                // Only a transition into LOCKED triggers a recount; every other state change
                // leaves the totals as they are.
                if(toState != QuestionStates.LOCKED) return;
                int[] totals = new int[]{0,0};
                // The bound stops one short of the last question, the totals question, so its own
                // fields are never added back into the sums.
                for(int i=0; i<getQuestionCount()-1; i++){
                    Question question = getQuestion(i);
                    if(question instanceof QuestionHeader || question instanceof QuestionActor
                            || S8Activity.isNonTransferQuestion(question)) continue;
                    int index;
                    // The part is picked by substring of the question index: s8ag1 contains s8a
                    // and feeds totals[0], s8bg2 contains s8b and feeds totals[1], and an index
                    // containing neither is skipped.
                    if(question.getIndex().contains("s8a")){
                        index = 0;
                    }else if(question.getIndex().contains("s8b")) {
                        index = 1;
                    }else
                        continue;

                    Askable[] askables = question.getAdapter().getAskables();
                    for(Askable ab: askables){
                        // For a radio-checked input only its answered sub-inputs are added, and
                        // the radio choice itself is not; with s8aq41 = 5 and s8aq43 = 2 answered,
                        // g2 contributes 7.
                        if(ab instanceof GroupInputRadioChecked){
                            GroupInput[] subAbs = ((GroupInputRadioChecked)ab).getSubInputs();
                            for(GroupInput gab: subAbs){
                                if(gab.hasAnswer()){
                                    totals[index] += getValue(gab.getAnswer(0));
                                }
                            }
                        }
                        else if(ab instanceof GroupInputKBI){
                            // A plain keyboard input adds its first answer directly, and getValue
                            // turns a missing answer into 0.
                            totals[index] += getValue(ab.getAnswer(0));
                        }
                    }
                }
                Askable[] askables = totalsQuestion.getAdapter().getAskables();
                // A total is rewritten only when the field is empty or holds a different number.
                // For example, s8aq1 = 3, s8aq2 = 2 and s8aq41 = 5 give totals[0] = 10, so a
                // stored 8 is replaced, pushed into the view and locked.
                if(!askables[0].hasAnswer() || askables[0].getAnswer(0).toInt() != totals[0]){
                    askables[0].setAnswer(0, new ValueStore(totals[0]));
                    askables[0].loadAnswerIntoInputView(null);
                    askables[0].lock();
                }
                if(!askables[1].hasAnswer() || askables[1].getAnswer(0).toInt() != totals[1]){
                    askables[1].setAnswer(0, new ValueStore(totals[1]));
                    askables[1].loadAnswerIntoInputView(null);
                    askables[1].lock();
                }
            }
        };

        insertHeader("s8a");
        // getAnswers() is indexed by input and then by value, so q1.getAnswers()[1][0] below is
        // the first value of s8aq2.
        Question q1 = insertQuestion(__.makeGI("s8ag1", new GroupInput[]{
                __.prepareGI_KBI("s8aq1", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq2", 2, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        Question q2 = insertQuestion(__.makeAI("s8aq2a", new DatumIdentifier("district"),
                new RequiredValidator()))
                .setConditions(new Question.Conditions(){
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // q2 appears only when s8aq2 is above zero; a value of zero or less hides
                        // it by returning an empty string.
                        int c802 = q1.getAnswers()[1][0].toInt();
                        if(c802 > 0) return null; //null means show it
                        return "";
                    }
                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });
        q1.addDependentQuestion(q2);

        // g2 is marked critical, and its first answer, the s8aq4 radio choice, drives the two
        // conditions that follow.
        final Question g2 = insertQuestion(__.makeGI("s8ag2", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s8aq4", new GroupInput[]{
                        __.prepareGI_KBI("s8aq41", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8aq42", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8aq43", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8aq44", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange).setCritical();

        insertQuestion(__.makeAI("s8aq5", new DatumIdentifier("country")))
                .setConditions(new Question.Conditions(){
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // A s8aq4 choice of 2 hides this question, and any other choice shows it.
                        if(g2.getAnswers()[0][0].toInt() == 2) return "";
                        return null;
                    }
                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        insertQuestion(__.makeGI("s8ag6", new GroupInput[]{
                __.prepareGI_RBI("s8aq6", ColumnCount.DOUBLE)
        })).setConditions(new Question.Conditions(){
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // This uses the same rule as s8aq5: the s8aq6 group is hidden when the s8aq4
                // choice is 2.
                if(g2.getAnswers()[0][0].toInt() == 2) return "";
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        insertQuestion(__.makeGI("s8ag7", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s8aq7", new GroupInput[]{
                        __.prepareGI_KBI("s8aq71", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8aq72", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        // These eight inputs are plain keyboard inputs, so each adds its first answer straight
        // into totals[0].
        insertQuestion(__.makeGI("s8ag7", new GroupInput[]{
                __.prepareGI_KBI("s8aq8", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq9", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq10", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq11", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq12", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq13", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq14", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8aq15", 2, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertHeader("s8b");
        // b1 mirrors q1 for part b; its second input, s8bq2, decides whether the district question
        // s8bq2a is shown.
        final Question b1 = insertQuestion(__.makeGI("s8bg1", new GroupInput[]{
                __.prepareGI_KBI("s8bq1", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8bq2", 2, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(__.makeAI("s8bq2a", new DatumIdentifier("district")))
                .setConditions(new Question.Conditions(){
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        int qb1 = b1.getAnswers()[1][0].toInt();
                        // b1 is marked critical every time this precondition is evaluated, not
                        // once at insertion as g2 and b2 are.
                        b1.setCritical();
                        if(qb1 > 0) return null; //null means show it
                        return "";
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        final Question b2 = insertQuestion(__.makeGI("s8bg2", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s8bq3", new GroupInput[]{
                        __.prepareGI_KBI("s8bq31", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8bq32", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8bq33", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8bq34", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange).setCritical();

        insertQuestion(__.makeAI("s8bq5", new DatumIdentifier("country")))
                .setConditions(new Question.Conditions(){
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        // A s8bq3 choice of 2 hides s8bq5 here and the s8bg6 group below,
                        // mirroring the part-a rule.
                        if(b2.getAnswers()[0][0].toInt() == 2) return "";
                        return null;
                    }
                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });

        insertQuestion(__.makeGI("s8bg6", new GroupInput[]{
                __.prepareGI_RBI("s8bq6", ColumnCount.DOUBLE)
        })).setConditions(new Question.Conditions(){
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                if(b2.getAnswers()[0][0].toInt() == 2) return "";
                return null;
            }
            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }
        });

        insertQuestion(__.makeGI("s8bg3", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s8bq7", new GroupInput[]{
                        __.prepareGI_KBI("s8bq71", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s8bq72", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(__.makeGI("s8bg8", new GroupInput[]{
                __.prepareGI_KBI("s8bq8", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8bq9", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8bq10", 2, new RequiredValidator()),
                __.prepareGI_KBI("s8bq11", 2, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        // Inserted last, so it lands at getQuestionCount()-1. Moving it earlier would leave
        // whichever question then sits last out of the totals.
        insertQuestion(totalsQuestion).setOnStateChangeListener(stateChange);
    }

    /**
     * Missing answers count as 0, so unanswered inputs add nothing to a total.
     */
    private int getValue(ValueStore number){
        return number == null? 0: number.toInt();
    }
}
