/*
 * Builds section s3a from single questions and groups, where nested inputs sit under a parent
 * radio choice. Post-conditions move the flow: answer 2 on Q1 jumps to the end, and Q12 = 3 or Q13
 * = 13 jumps to Q16, past Q14 and Q15. In the Q5 to Q11 group, a lambda receives the group's
 * entries by position and shows or hides the later ones based on Q5 and its nested Q6. Option
 * codes are linked to DatumIdentifier objects with one map per input, and the first map is cleared
 * and reused for Q13.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.BetweenValidator;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;

public class S3AMap extends QuestionnaireMap {
	public S3AMap(QuestionnaireBuilder qBuilder) {
		super(qBuilder);
	}

	@Override
	protected void initQuestions() {

		HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
		HashMap<Integer, DatumIdentifier> specifiable2 = new HashMap<>();
		HashMap<Integer, DatumIdentifier> specifiable3 = new HashMap<>();
		HashMap<Integer, DatumIdentifier> specifiable4 = new HashMap<>();
		// Q2 to Q4 are nested under Q1. The BetweenValidators limit Q2 to 0 to 100 and Q3 to 3 to
		// 15.
		insertQuestion(__.makeGI("s3ag1",
				new GroupInput[] {
						__.prepareGI_RadioCheckedInput("s3aq1",
								new GroupInput[] {
										__.prepareGI_KBI("s3aq2", 2, new BetweenValidator(new ValueStore(0), new ValueStore(100))),
										__.prepareGI_KBI("s3aq3", 2, new BetweenValidator(new ValueStore(3),new ValueStore(15))),
										__.prepareGI_RBI("s3aq4", new RequiredValidator())
								},
								new RequiredValidator()
						) }))
				.setCritical().setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						// If Q.1 == 2, skip to the end
						if (self.getAnswers()[0][0].toInt() == 2) {
							manager.changeQuestionRangeToEnd();
						}
						return null;
					}
				});

		// Each map links one option code to a DatumIdentifier named after its question: 11 for Q6,
		// 8 for Q7, 11 for Q8 and 11 for Q11.
		specifiable.put(11, new DatumIdentifier("s3a", "q6"));
		specifiable2.put(8, new DatumIdentifier("s3a", "q7"));
		specifiable3.put(11, new DatumIdentifier("s3a", "q8"));
		specifiable4.put(11, new DatumIdentifier("s3a", "q11"));
		
		insertQuestion(__.makeGI("s3ag2",
				new GroupInput[] {
						__.prepareGI_RadioCheckedInput("s3aq5",
								__.prepareGI_RBI("s3aq6", ColumnCount.DOUBLE, new RequiredValidator(), specifiable),
								new RequiredValidator()),
						__.prepareGI_RBI("s3aq7", ColumnCount.DOUBLE,
								new RequiredValidator(), specifiable2),
						__.prepareGI_RBI("s3aq8", ColumnCount.DOUBLE, new RequiredValidator(), specifiable3),
						__.prepareGI_RBI("s3aq9", ColumnCount.DOUBLE, new RequiredValidator()),
						__.prepareGI_RadioCheckedInput("s3aq10",
								__.prepareGI_RBI("s3aq11", ColumnCount.DOUBLE,
										new RequiredValidator(), specifiable4),
								new RequiredValidator())
				}
				,
				(manager, entries) -> {
					ValueStore[] ans;
					// The entries follow the array order above: 0 is Q5 with nested Q6, then 1 is
					// Q7, 2 is Q8, 3 is Q9 and 4 is Q10. Within ans, 0 is Q5 and 1 is Q6. For
					// example, Q5 = 1 with Q6 = 7 shows all four, and Q6 = 5 hides Q7 and Q8
					// because the test is strictly above 5. Q5 = 2 or unanswered hides all four.
					ans = entries[0].getAnswers();
					if (entries[0].hasAnswer() && ans[0].toInt() == 1) {
						// Q.7 and Q.8 are shown only if Q.6 > 5
						if (ans[1] != null && ans[1].toInt() > 5) {
							entries[1].show();
							entries[2].show();
						} else {
							entries[1].hide();
							entries[2].hide();
						}
						entries[3].show();
						entries[4].show();
					} else {
						entries[1].hide();
						entries[2].hide();
						entries[3].hide();
						entries[4].hide();
					}
				}));
		
		
		
		// Cleared so that Q13's map holds only option 14.
		specifiable.clear();
		specifiable.put(14, new DatumIdentifier("s3a", "q13"));

		// Q13 is nested under Q12. The predicate is true only when Q12 has a value other than 3,
		// and a missing value gives false.
		insertQuestion(__.makeGI("s3ag3",
				new GroupInput[] {
						__.prepareGI_RadioCheckedInput("s3aq12", ColumnCount.TRIPLE,
								(ValueStore[] answers) -> {
									// If Q.12 != 3
									return  (answers[0] != null && answers[0].toInt() != 3);
								},
								new GroupInput[] {
										__.prepareGI_RBI("s3aq13", ColumnCount.DOUBLE,new RequiredValidator(), specifiable)
								},
								new RequiredValidator()
						) }))
				.setConditions(new Question.Conditions() {
					@Override
					public String PreCondition(IQuestionnaireManager manager, Question self) {
						return null;
					}

					@Override
					public String PostCondition(IQuestionnaireManager manager, Question self) {
						// Here answers[0][0] is Q12 and answers[0][1] is the nested Q13, which is
						// null-checked. For example, Q12 = 1 with Q13 = 13 jumps to Q16, while Q12
						// = 1 with Q13 = 2 continues to Q14.
						ValueStore[][] answers = self.getAnswers();
						// If Q.12 == 3 or Q.13 == 13, skip to Q.16
						if (answers[0][0].toInt() == 3
								|| (answers[0][1] != null && answers[0][1].toInt() == 13)) {
							manager.changeQuestionRange("s3aq16");
						}
						return null;
					}
				}).setCritical();

		// Q14 accepts values from 1 to 100.
		insertQuestion(__.makeKBI("s3aq14", 2, new BetweenValidator(new ValueStore(1),new ValueStore(100))));

		insertQuestion(__.makeMultiColRBI("s3aq15", ColumnCount.DOUBLE, new RequiredValidator()));

		insertQuestion(__.makeMultiColRBI("s3aq16", ColumnCount.DOUBLE, new RequiredValidator()));

		// Q17 groups three radio inputs, each with its own RequiredValidator.
		insertQuestion(__.makeGI("s3aq17",
				new GroupInput[] { __.prepareGI_RBI("s3aq17l",new RequiredValidator()),
						__.prepareGI_RBI("s3aq17s", new RequiredValidator()),
						__.prepareGI_RBI("s3aq17w", new RequiredValidator()) }));
	}
}
