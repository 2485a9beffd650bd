/*
 * Builds a section of four parallel questions followed by a totals question. Each of the four is a
 * radio-checked group whose sub-inputs are a leading choice, a four-column grid and three single
 * numeric inputs. A listener shared by all of them recomputes seven column sums whenever any
 * question becomes LOCKED. It then writes the sums into the totals question and disables that
 * question's fields. The listener relies on every non-totals question having this layout and on
 * the totals question being inserted last.
 */
package pk.gov.rendanix.hies.maps;

import android.text.InputType;

import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputRadioChecked;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S9AMap extends QuestionnaireMap {
    public S9AMap(QuestionnaireBuilder qBuilder){
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        //Totals Question
        final Question totalsQuestion = __.makeGI("s9aq5", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s9aq51", ColumnCount.DOUBLE, new GroupInput[]{
                        __.prepareGI_GridKBI("s9aq53", ColumnCount.QUADRUPLE, 2, new RequiredValidator(),
                                "s9aq53a", "s9aq53b", "s9aq53c", "s9aq53d"),
                        __.prepareGI_KBI("s9aq54", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq55", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq56", 2, new RequiredValidator())
                }, new RequiredValidator())
        });

        Question.OnQuestionStateChange stateChange = new Question.OnQuestionStateChange() {
            @Override
            public void onChange(Question self, QuestionStates fromState, QuestionStates toState) {
                if(toState != QuestionStates.LOCKED) return;
                // There are seven slots: one for each grid column a to d, then one for each of the
                // three single inputs.
                int[] totals = new int[]{0,0,0,0,0,0,0};
                // The bound drops the last question, and the index comparison also skips the
                // totals question wherever it sits.
                for(int i=0; i<getQuestionCount()-1;i ++){
                    Question question = getQuestion(i);
                    if(question.getIndex().equals(totalsQuestion.getIndex()) || question instanceof QuestionActor
                            || question instanceof QuestionHeader) continue;
                    // Every remaining question must have a GroupInputRadioChecked as its first
                    // askable, with at least five sub-inputs and a grid holding four answers.
                    // Otherwise the cast or the array reads fail.
                    GroupInputRadioChecked gab = (GroupInputRadioChecked)question.getAdapter().getAskables()[0];
                    // Sub-input 0 is the leading choice (s9aq12a, s9aq22a and so on) and is never
                    // summed; sub-input 1 is the grid, and sub-inputs 2 to 4 are the single
                    // inputs.
                    ValueStore[] a1 = gab.getSubInputs()[1].getAnswers();
                    ValueStore[] a2 = gab.getSubInputs()[2].getAnswers();
                    ValueStore[] a3 = gab.getSubInputs()[3].getAnswers();
                    ValueStore[] a4 = gab.getSubInputs()[4].getAnswers();
                    // index starts at -1 so the first ++index writes slot 0. For example, grid
                    // answers 1, 2, 3, 4 and single answers 5, 6, 7 add exactly those numbers to
                    // totals[0] through totals[6].
                    int index=-1;
                    totals[++index] += getValue(a1[0]);
                    totals[++index] += getValue(a1[1]);
                    totals[++index] += getValue(a1[2]);
                    totals[++index] += getValue(a1[3]);
                    totals[++index] += getValue(a2[0]);
                    totals[++index] += getValue(a3[0]);
                    totals[++index] += getValue(a4[0]);
                }
                // Unlike the S8Map totals, these are rewritten on every recount. A ValueStore of 1
                // comes first after the id, followed by the seven sums in slot order.
                totalsQuestion.loadAnswer("s9aq51", new ValueStore(1), new ValueStore(totals[0]),
                        new ValueStore(totals[1]), new ValueStore(totals[2]), new ValueStore(totals[3]),
                        new ValueStore(totals[4]), new ValueStore(totals[5]), new ValueStore(totals[6]));

                // After each recount, every askable of the totals question has its view refreshed
                // and is disabled.
                for(Askable askable: totalsQuestion.getAdapter().getAskables()){
                    askable.loadAnswerIntoInputView(null);
                    askable.disable();
                }
            }
        };

        insertHeader("s9a");
        // s9aq12a wraps a single decimal keyboard input, whereas the other three questions use an
        // RBI at that spot; either way it is sub-input 0 and stays out of the totals.
        insertQuestion(__.makeGI("s9aq1", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s9aq11", new GroupInput[]{
                        __.prepareGI_RadioCheckedInput("s9aq12a",
                                __.prepareGI_KBI("s9aq12b", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL), new RequiredValidator()),
                        __.prepareGI_GridKBI("s9aq13", ColumnCount.QUADRUPLE, 2, new RequiredValidator(),
                                "s9aq13a", "s9aq13b", "s9aq13c", "s9aq13d"),
                        __.prepareGI_KBI("s9aq14", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq15", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq16", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(__.makeGI("s9aq1", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s9aq21", new GroupInput[]{
                        __.prepareGI_RBI("s9aq22a", ColumnCount.DOUBLE, new RequiredValidator()),
                        __.prepareGI_GridKBI("s9aq23", ColumnCount.QUADRUPLE, 2, new RequiredValidator(),
                                "s9aq23a", "s9aq23b", "s9aq23c", "s9aq23d"),
                        __.prepareGI_KBI("s9aq24", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq25", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq26", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(__.makeGI("s9aq1", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s9aq31", new GroupInput[]{
                        __.prepareGI_RBI("s9aq32a", ColumnCount.DOUBLE, new RequiredValidator()),
                        __.prepareGI_GridKBI("s9aq33", ColumnCount.QUADRUPLE, 2, new RequiredValidator(),
                                "s9aq33a", "s9aq33b", "s9aq33c", "s9aq33d"),
                        __.prepareGI_KBI("s9aq34", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq35", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq36", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(__.makeGI("s9aq1", new GroupInput[]{
                __.prepareGI_RadioCheckedInput("s9aq41", new GroupInput[]{
                        __.prepareGI_RBI("s9aq42a", ColumnCount.DOUBLE, new RequiredValidator()),
                        __.prepareGI_GridKBI("s9aq43", ColumnCount.QUADRUPLE, 2, new RequiredValidator(),
                                "s9aq43a", "s9aq43b", "s9aq43c", "s9aq43d"),
                        __.prepareGI_KBI("s9aq44", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq45", 2, new RequiredValidator()),
                        __.prepareGI_KBI("s9aq46", 2, new RequiredValidator())
                }, new RequiredValidator())
        })).setOnStateChangeListener(stateChange);

        insertQuestion(totalsQuestion).setOnStateChangeListener(stateChange);
    }

    /**
     * A missing grid or single answer counts as 0.
     */
    private int getValue(ValueStore valueStore){
        return valueStore == null? 0: valueStore.toInt();
    }
}
