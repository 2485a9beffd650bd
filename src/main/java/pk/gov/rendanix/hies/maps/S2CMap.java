/*
 * Sets up section s2c as questions Q1 to Q15, in the order they are inserted, and attaches pre-
 * and post-conditions that read earlier answers through the manager. Q5 is the pivot. The
 * PreConditions of Q6 to Q13 return null only when Q5's first value is 1, while Q14's returns null
 * only when Q5 has a value other than 1. A Jump on Q5 answer 2 leads to Q14. Post-conditions on
 * Q3, Q9 and Q12 call changeQuestionRange to skip forward, and Q4's selections feed Q5 by
 * preloading a sub-answer and refusing a contradicting answer. A single map from option code to
 * DatumIdentifier is shared and cleared between uses.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.meta.ErrorStatementProvider;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S2CMap extends QuestionnaireMap {

	public S2CMap(QuestionnaireBuilder qBuilder) {
		super(qBuilder);
	}

	@Override
	protected void initQuestions() {
		
		// Holds option code 27 for Q9, then is cleared and refilled with option 10 for Q14.
		HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();

		insertQuestion(__.makeMultiColRBI("s2cq1", ColumnCount.DOUBLE, new RequiredValidator()))
				.setCritical();

		insertQuestion(__.makeMultiColRBI("s2cq2", ColumnCount.DOUBLE, new RequiredValidator()));

		insertQuestion(__.makeMultiColRBI("s2cq3", ColumnCount.DOUBLE, new RequiredValidator()))
		.setConditions(new Question.Conditions() {
			
			@Override
			public String PreCondition(IQuestionnaireManager manager, Question self) {
				return null;
			}
			
			@Override
			public String PostCondition(IQuestionnaireManager manager, Question self) {
				// If Q.1, Q.2 and Q.3 are all 4, skip to Q.15
				ValueStore a1, a2, a3;
				// Q1 and Q2 are read from the manager, but Q3 is read from this question itself.
				// Only the first value of each answer is compared.
				a1 = manager.getAnswerFrom("s2cq1")[0][0];
				a2 = manager.getAnswerFrom("s2cq2")[0][0];
				a3 = self.getAnswers()[0][0];
				
				// For example, answers 4,4,4 or 1,1,4 jump to Q15. Answers 1,4,4 match neither
				// test, so the flow goes on to Q4.
				if (a1.toInt() == 4 && a2.toInt() == 4
						&& a3.toInt() == 4) {
					manager.changeQuestionRange("s2cq15");
				}
				// If Q.1 and Q.2 are 1 and Q.3 is 4, skip to Q.15
				if (a1.toInt() == 1 && a2.toInt() == 1
						&& a3.toInt() == 4) {
					manager.changeQuestionRange("s2cq15");
				}
				return null;
			}
		}).setCritical();
		
		insertQuestion(__.makeCBI("s2cq4",
				new RequiredValidator())).setConditions(new Question.Conditions() {
		
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						
						ValueStore a3;
						
						a3 = manager.getAnswerFrom("s2cq3")[0][0];
						
						// The null check covers a missing Q3 value, which yields null. An empty
						// string is returned only when Q3's first value is 4.
						if (a3 != null && a3.toInt() == 4) {
							return "";
						} else {
							return null;
						}
					}
					
					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				}).setCritical();
		
		// The Jump pairs Q5 answer value 2 with s2cq14, the one question whose PreCondition
		// accepts a Q5 value other than 1.
		insertQuestion(__.makeMultiColRBI("s2cq5", ColumnCount.DOUBLE, new RequiredValidator(new Jump[] { new Jump(new ValueStore(2), "s2cq14")})))
		.setConditions(new Question.Conditions() {
			@Override
			public String PreCondition(IQuestionnaireManager manager, Question self) {
				ValueStore[][] a4 = manager.getAnswerFrom("s2cq4");
				if (a4 != null) {
					// Each row of Q4's multi-select answer is tested through its first value. On
					// the first row holding option 2, 5, 7, 8 or 10, sub-answer s2cq5_1 is
					// preloaded with 1 and the scan stops. For example, Q4 = {3, 7} preloads 1,
					// while Q4 = {3, 4} leaves Q5 untouched.
					OuterLoop: for (ValueStore[] ans : a4) {
						if (ans[0].toInt() == 2 || ans[0].toInt() == 5 || ans[0].toInt() == 7
								|| ans[0].toInt() == 8 || ans[0].toInt() == 10) {
							self.loadAnswer("s2cq5_1", new ValueStore(1));
							break OuterLoop;
						}
					}
				}
				return null;
			}
			@Override
			public String PostCondition(IQuestionnaireManager manager, Question self) {
				ValueStore[][] a4 = manager.getAnswerFrom("s2cq4");
				if (a4 != null) {
					// Repeats the PreCondition's option test, so a Q5 value other than 1 after a
					// matching Q4 selection returns an error statement. Null means no objection.
					for (ValueStore[] ans : a4) {
						if (ans[0].toInt() == 2 || ans[0].toInt() == 5 || ans[0].toInt() == 7
								|| ans[0].toInt() == 8 || ans[0].toInt() == 10) {
							if (self.getAnswers()[0][0].toInt() != 1) {
								return ErrorStatementProvider.Make.newStatement("According to selections made in Q4, member must be using internet");
								}
						}
					}
				}
				return null;
			}
		});

				 
		insertQuestion(__.makeMultiColCBI("s2cq6", ColumnCount.DOUBLE, new RequiredValidator()))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						//If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						// Q6 through Q13 repeat this test. It returns null only when Q5 exists and
						// its first value is 1, and an empty string otherwise.
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}
					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		insertQuestion(__.makeCBI("s2cq7",
				new RequiredValidator())).setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						//If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}
					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		insertQuestion(__.makeMultiColRBI("s2cq8", ColumnCount.DOUBLE, new RequiredValidator()))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		// Option 27 of Q9 is linked to a DatumIdentifier for s2c q9.
		specifiable.put(27, new DatumIdentifier("s2c", "q9"));
		
		insertQuestion(__.makeCBI("s2cq9", new RequiredValidator(), specifiable))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						ValueStore[][] ans;
						boolean hasBought = false;
						ans = self.getAnswers();
						// Every selected row of Q9 is scanned for option 15. Without it, the flow
						// jumps to Q13 and passes over Q10 to Q12. For example, {3, 15} goes on to
						// Q10, while {3, 7} jumps to Q13.
						for (ValueStore[] a : ans) {
							// if option 15 is selected
							if (a[0].toInt() == 15) {
								hasBought = true;
								break;
							}
						}
						if (!hasBought) {
							manager.changeQuestionRange("s2cq13");
						}
						return null;
					}
				}).setCritical();
		
		insertQuestion(__.makeMultiColCBI("s2cq10", ColumnCount.DOUBLE, new RequiredValidator()))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		insertQuestion(__.makeMultiColCBI("s2cq11", ColumnCount.DOUBLE, new RequiredValidator()))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		insertQuestion(__.makeCBI("s2cq12",
				new RequiredValidator())).setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						// This runs unconditionally, so continuing from Q12 always lands on Q15.
						// Q13 is instead reached through Q9's jump.
						manager.changeQuestionRange("s2cq15");
						return null;
					}
				});
		
		insertQuestion(__.makeMultiColCBI("s2cq13", ColumnCount.DOUBLE, new RequiredValidator()))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 == 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						if (a5 != null && a5[0][0].toInt() == 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});

		// Clearing drops the Q9 entry, so the map given to Q14 holds only option 10, which also
		// carries a ValueStore of 10.
		specifiable.clear();
		specifiable.put(10, new DatumIdentifier("s2c", "q14", new ValueStore(10)));

		insertQuestion(__.makeMultiColCBI("s2cq14", ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						// If Q.5 != 1
						ValueStore[][] a5 = manager.getAnswerFrom("s2cq5");
						// This is the inverse of the Q6 to Q13 test. It returns null only when Q5
						// exists with a first value other than 1, such as 2 after the Jump. It
						// returns an empty string when Q5 is 1 or missing.
						if (a5 != null && a5[0][0].toInt() != 1) {
							return null;
						} else {
							return "";
						}
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}
				});
		
		// Q15 has no conditions of its own and is the target of the jumps from Q3 and Q12.
		insertQuestion(__.makeMultiColRBI("s2cq15", ColumnCount.DOUBLE, new RequiredValidator()));
	}

}
