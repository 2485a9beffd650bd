/*
 * Builds the s4a section on a member's children, with counts split into two columns that the code
 * names boys and girls. Five static ValueStores act as shared, mutable bounds. They are passed to
 * the BetweenValidators of s4aq7 and s4aq9, and their values are rewritten by initQuestions, by
 * s4aq6's PostCondition and by s4aq7's change callback, so later limits follow earlier answers.
 * The current member's marital status presets and checks s4aq1 and s4aq2. s4aq8 and s4aq9
 * recompute, per column, the s4aq6 total minus the s4aq71 and s4aq72 counts, and use it to preset
 * and validate their answers.
 */
package pk.gov.rendanix.hies.maps;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.singular.KeyboardInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.GreaterThanValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.formbuilder.validator.Validator;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S4AModel;

public class S4AMap extends QuestionnaireMap {
    /**
     * Static, so every S4AMap instance shares these values and they persist between builds. All
     * start at 0, and minLimit is not changed anywhere in this class.
     */
    protected static final ValueStore minLimit = new ValueStore(0);
    protected static final ValueStore maxLimitB = new ValueStore(0);
    protected static final ValueStore maxLimitG = new ValueStore(0);
    /**
     * Each ew limit is the s4aq6 count for its column minus the s4aq71 answer, and it caps s4aq72.
     */
    protected static final ValueStore ewLimitB = new ValueStore(0);
    protected static final ValueStore ewLimitG = new ValueStore(0);

    public S4AMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // restore validator limits from the resumed model
        S4AModel m = (S4AModel) __.getModel();
        if(m != null) {
            if(m.s4aq6a != null) {
                maxLimitB.setValue(m.s4aq6a);
                if(m.s4aq71a != null) {
                    ewLimitB.setValue(m.s4aq6a - m.s4aq71a);
                }
            }

            if(m.s4aq6b != null) {
                maxLimitG.setValue(m.s4aq6b);
                if(m.s4aq71b != null) {
                    ewLimitG.setValue(m.s4aq6b - m.s4aq71b);
                }
            }
        }

        Question q1 = insertQuestion(__.makeMultiColRBI("s4aq0", ColumnCount.DOUBLE, new RequiredValidator()))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        // Answer 2 moves the range to the end, past every later question.
                        if(self.getAnswers()[0][0].toInt() == 2){
                            manager.changeQuestionRangeToEnd();
                        }
                        return null;
                    }
                });

        // Answer 1 jumps to s4aq3, passing over s4aq2.
        Question q2 = insertQuestion(__.makeMultiColRBI("s4aq1", ColumnCount.DOUBLE, new RequiredValidator(
                new Jump(new ValueStore(1), "s4aq3")
        ))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                // preset answer from the member's marital status
                S1AModel member = (S1AModel) manager.getViewModel().getCurrentMember();
                // Status 2 presets option 1. Status 1 or 3 to 5 presets option 2. A null or other
                // status loads nothing.
                if (member.getMaritalStatus() != null && member.getMaritalStatus() == 2){
                    self.loadAnswer("s4aq1_1", new ValueStore(1));
                }

                if (member.getMaritalStatus() != null && (member.getMaritalStatus() == 1 || (member.getMaritalStatus() > 2 && member.getMaritalStatus() < 6))){
                    self.loadAnswer("s4aq1_2", new ValueStore(2));
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                S1AModel member = (S1AModel) manager.getViewModel().getCurrentMember();
                // Mirrors the presets: status 2 with answer 2, or status 1 or 3 to 5 with answer
                // 1, returns invalid_wrt_marital_status.
                if (member.getMaritalStatus() != null && member.getMaritalStatus() == 2 && self.getAnswers()[0][0].toInt() == 2){
                    return ErrorStatements.invalid_wrt_marital_status;
                }

                if (member.getMaritalStatus() != null && member.getMaritalStatus() == 1 && self.getAnswers()[0][0].toInt() == 1){
                    return ErrorStatements.invalid_wrt_marital_status;
                }

                if (member.getMaritalStatus() != null && member.getMaritalStatus() > 2 && member.getMaritalStatus() < 6 && self.getAnswers()[0][0].toInt() == 1){
                    return ErrorStatements.invalid_wrt_marital_status;
                }
                return null;
            }
        });

        insertQuestion(__.makeMultiColRBI("s4aq2", ColumnCount.DOUBLE, new RequiredValidator())).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                S1AModel member = (S1AModel) manager.getViewModel().getCurrentMember();
                // Status 1 presets option 2, and status 2 to 5 presets option 1.
                if (member.getMaritalStatus() != null && member.getMaritalStatus() == 1){
                    self.loadAnswer("s4aq2_2", new ValueStore(2));
                }

                if (member.getMaritalStatus() != null && member.getMaritalStatus() > 1 && member.getMaritalStatus() < 6){
                    self.loadAnswer("s4aq2_1", new ValueStore(1));
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                S1AModel member = (S1AModel) manager.getViewModel().getCurrentMember();
                // Status 1 cannot pair with answer 1, and status 2 to 5 cannot pair with answer 2.
                if (member.getMaritalStatus() != null && member.getMaritalStatus() == 1 && self.getAnswers()[0][0].toInt() == 1){
                    return ErrorStatements.invalid_wrt_marital_status;
                }

                if (member.getMaritalStatus() > 1 && member.getMaritalStatus() < 6 && self.getAnswers()[0][0].toInt() == 2){
                    return ErrorStatements.invalid_wrt_marital_status;
                }

                // Answer 2 ends the section here.
                if(self.getAnswers()[0][0].toInt() == 2){
                    manager.changeQuestionRangeToEnd();
                }

                return null;
            }
        });

        insertQuestion(__.makeMultiColRBI("s4aq3", ColumnCount.TRIPLE, new RequiredValidator()));

        // Accepts values from 10 to 99 until the PreCondition lowers the upper bound.
        insertQuestion(__.makeKBI("s4aq4",2, new BetweenValidator(new ValueStore(10), new ValueStore(99))))
                .setConditions(new Question.Conditions() {
                    @Override
                    public String PreCondition(IQuestionnaireManager manager, Question self) {
                        ((BetweenValidator)((GroupInput)self.getAdapter().getAskables()[0]).getValidator()).getMutableMax().setValue(manager.getViewModel().getCurrentMember().getAge());
                        return null;
                    }

                    @Override
                    public String PostCondition(IQuestionnaireManager manager, Question self) {
                        return null;
                    }
                });;

        // Answer 2 jumps to s4aq10, passing over s4aq6 to s4aq9.
        insertQuestion(__.makeMultiColRBI("s4aq5", ColumnCount.DOUBLE, new RequiredValidator(
                new Jump(new ValueStore(2),"s4aq10")
        )));

        // GreaterThanValidator(-1) admits 0 and up. The third cell is kept as the sum of the first
        // two.
        insertQuestion(__.makeGI("s4aq6", new GroupInput[]{
                __.prepareGI_KBI3x("s4aq6", 2, new GreaterThanValidator(new ValueStore(-1))),
        }, (manager, askables) -> {
            ValueStore[] ans = askables[0].getAnswers();
            int total = 0;
            // Only positive, non-empty cells count. For example, 3 and 2 give 5, and blank and 4
            // give 4. The third cell is rewritten only when it differs.
            if(ans[0] != null && !ans[0].isEmpty() && ans[0].toInt() > 0){
                total += ans[0].toInt();
            }

            if(ans[1] != null && !ans[1].isEmpty() && ans[1].toInt() > 0){
                total += ans[1].toInt();
            }

            if(ans[2] == null || ans[2].toInt() != total){
                askables[0].setAnswer(2, new ValueStore(total));
                askables[0].loadAnswerIntoInputView(manager.getViewModel());
            }
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                // Copies the boys and girls counts into maxLimitB and maxLimitG, which s4aq7 and
                // s4aq9 validate against. The ew limits are recomputed later by s4aq7's callback.
                ValueStore[] ans = self.getAnswers()[0];
                maxLimitB.setValue(ans[0].toInt());
                maxLimitG.setValue(ans[1].toInt());
                return null;
            }
        }).setCritical();

        // Row s4aq71 is bounded by 0 to the s4aq6 counts, and row s4aq72 by 0 to the ew limits.
        insertQuestion(__.makeGI("s4aq7", new GroupInput[]{
                __.prepareGI_KBI2x("s4aq71", 2, new Validator[]{
                        new BetweenValidator(minLimit, maxLimitB),
                        new BetweenValidator(minLimit, maxLimitG),
                }),
                __.prepareGI_KBI2x("s4aq72", 2, new Validator[]{
                        new BetweenValidator(minLimit, ewLimitB),
                        new BetweenValidator(minLimit, ewLimitG),
                }),
        }, (manager, askables) -> {
            ValueStore[][] ans = manager.getAnswerFrom("s4aq6");
            // Does nothing until s4aq6 has answers.
            if(ans == null) {
                return;
            }
            ValueStore[] q6 = ans[0];

            int boys = 0;
            if(q6[0] != null) {
                boys = q6[0].toInt();
            }

            int girls = 0;
            if(q6[1] != null) {
                girls = q6[1].toInt();
            }

            ValueStore[] q71 = askables[0].getAnswers();
            if(q71[0] != null) {
                // Boys 5 and s4aq71 boys 3 give ewLimitB = 2, so s4aq72 boys must be between 0 and
                // 2.
                int ewb = boys - q71[0].toInt();
                ewLimitB.setValue(ewb);
            }

            if(q71[1] != null) {
                int ewg = girls - q71[1].toInt();
                ewLimitG.setValue(ewg);
            }

        })).setCritical();

        // Answer 2 jumps to s4aq10, which passes over s4aq9.
        insertQuestion(__.makeMultiColRBI("s4aq8", ColumnCount.TRIPLE, new RequiredValidator(
                new Jump(new ValueStore(2),"s4aq10")
        ))).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] q6 = manager.getAnswerFrom("s4aq6");
                ValueStore[] totals = q6[0];
                ValueStore[][] q7 = manager.getAnswerFrom("s4aq7");

                int tb = totals[0] != null ? totals[0].toInt() : 0;
                int tg = totals[1] != null ? totals[1].toInt() : 0;
                int wyb = q7[0][0] != null ? q7[0][0].toInt() : 0;
                int wyg = q7[0][1] != null ? q7[0][1].toInt() : 0;
                int ewb = q7[1][0] != null ? q7[1][0].toInt() : 0;
                int ewg = q7[1][1] != null ? q7[1][1].toInt() : 0;

                // Presets option 1 when either column fails to balance. With tb 5 = 3 + 2 boys
                // balancing but tg 4 against 1 + 1 girls, option 1 is loaded.
                if(!(tb == (wyb + ewb) && tg == (wyg + ewg))) {
                    self.loadAnswer("s4aq8_1", new ValueStore(1));
                }
                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] answers = self.getAnswers();
                int ewg = 0;
                int ans = answers[0][0].toInt();

                ValueStore[][] q6 = manager.getAnswerFrom("s4aq6");
                ValueStore[] totals = q6[0];
                ValueStore[][] q7 = manager.getAnswerFrom("s4aq7");

                int tb = totals[0] != null ? totals[0].toInt() : 0;
                int tg = totals[1] != null ? totals[1].toInt() : 0;
                int wyb = q7[0][0] != null ? q7[0][0].toInt() : 0;
                int wyg = q7[0][1] != null ? q7[0][1].toInt() : 0;
                int ewb = q7[1][0] != null ? q7[1][0].toInt() : 0;
                if(q7[1][1] != null) {
                    ewg = q7[1][1].toInt();
                }

                // If both columns balance, answer 1 is refused. If they do not, answer 2 is
                // refused. Both cases use children_total_not_equal.
                if(tb == (wyb + ewb) && tg == (wyg + ewg)) {
                    if(ans == 1) {
                        return ErrorStatements.children_total_not_equal;
                    }
                } else {
                    if(ans == 2) {
                        return ErrorStatements.children_total_not_equal;
                    }
                }



                return null;
            }
        });

        // Each column is bounded by 0 and the s4aq6 count for that column.
        insertQuestion(__.makeGI("s4aq9", new GroupInput[]{
                __.prepareGI_KBI2x("s4aq9", 2, new Validator[]{
                        new BetweenValidator(minLimit, maxLimitB),
                        new BetweenValidator(minLimit, maxLimitG),
                }),
        })).setConditions(new Question.Conditions() {
            @Override
            public String PreCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] q6 = manager.getAnswerFrom("s4aq6");
                ValueStore[] totals = q6[0];
                ValueStore[][] q7 = manager.getAnswerFrom("s4aq7");

                int tb = totals[0] != null ? totals[0].toInt() : 0;
                int tg = totals[1] != null ? totals[1].toInt() : 0;
                int wyb = q7[0][0] != null ? q7[0][0].toInt() : 0;
                int wyg = q7[0][1] != null ? q7[0][1].toInt() : 0;
                int ewb = q7[1][0] != null ? q7[1][0].toInt() : 0;
                int ewg = q7[1][1] != null ? q7[1][1].toInt() : 0;

                // The remainder per column is the total minus both s4aq7 rows. For example, tb 5,
                // wyb 3 and ewb 1 give rb = 1. rb and rg are then preloaded as the answers.
                int rb = tb - (wyb + ewb);
                int rg = tg - (wyg + ewg);

                self.loadAnswer("s4aq9", new ValueStore(rb), new ValueStore(rg));

                return null;
            }

            @Override
            public String PostCondition(IQuestionnaireManager manager, Question self) {
                ValueStore[][] answers = self.getAnswers();
                ValueStore[] ans = answers[0];

                ValueStore[][] q6 = manager.getAnswerFrom("s4aq6");
                ValueStore[] totals = q6[0];
                ValueStore[][] q7 = manager.getAnswerFrom("s4aq7");

                int tb = totals[0] != null ? totals[0].toInt() : 0;
                int tg = totals[1] != null ? totals[1].toInt() : 0;
                int wyb = q7[0][0] != null ? q7[0][0].toInt() : 0;
                int wyg = q7[0][1] != null ? q7[0][1].toInt() : 0;
                int ewb = q7[1][0] != null ? q7[1][0].toInt() : 0;
                int ewg = q7[1][1] != null ? q7[1][1].toInt() : 0;

                int rb = tb - (wyb + ewb);
                int rg = tg - (wyg + ewg);

                // Edited cells must still equal the remainder, and blank cells are skipped.
                if(ans[0] != null && ans[0].toInt() != rb) {
                    return ErrorStatements.children_remaining_not_equal;
                }

                if(ans[1] != null && ans[1].toInt() != rg) {
                    return ErrorStatements.children_remaining_not_equal;
                }

                return null;
            }
        });

        // s4aq10 and s4aq11 both accept values from 0 to 100.
        insertQuestion(__.makeKBI("s4aq10",2, new BetweenValidator(new ValueStore(0), new ValueStore(100))));
        insertQuestion(__.makeKBI("s4aq11",2, new BetweenValidator(new ValueStore(0), new ValueStore(100))));

        // Called once q2 exists, linking s4aq1 to the s4aq0 question.
        q1.addDependentQuestion(q2);

    }
}
