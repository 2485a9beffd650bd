/*
 * Builds the question list for one section of the form, in order, and attaches the rules that link
 * it to other sections. The first question, s4eq0, shares a cached S4AModel between its two
 * conditions. Before display it pre-fills the answer from that section-4A record, or else from
 * another entry of this section. On submit it rejects any answer that differs from those stored
 * values. Two later questions show or hide through conditions that read the current member's
 * section-1B record or marital status. The rest are required radio inputs, some with jumps or a
 * specify field.
 */
package pk.gov.rendanix.hies.maps;

import java.util.HashMap;

import pk.gov.rendanix.formbuilder.core.IQuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.DatumIdentifier;
import pk.gov.rendanix.formbuilder.pojos.Jump;
import pk.gov.rendanix.formbuilder.utils.Range;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.formbuilder.validator.RequiredValidator;
import pk.gov.rendanix.hies.activities.sections.S1BActivity;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4EModel;

public class S4EMap extends QuestionnaireMap {
    /**
     * Section-4A record for the member whose id is in its sno field. It is reused across calls of
     * s4eq0's conditions and fetched again whenever it is null or belongs to another member, so
     * moving between members never reuses a stale record.
     */
    private S4AModel s4a;

    public S4EMap(QuestionnaireBuilder qBuilder) {
        super(qBuilder);
    }

    @Override
    protected void initQuestions() {
        // Maps an option key to the DatumIdentifier of its specify field. It is filled only for
        // s4eq3.
        HashMap<Integer, DatumIdentifier> specifiable = new HashMap<>();
        // The conditions below run around s4eq0 and keep it consistent with s4aq0 from section 4A
        // and with s4eq0 already stored for other entries of this section.
        insertQuestion(__.makeMultiColRBI("s4eq0", ColumnCount.DOUBLE, new RequiredValidator()))
              .setConditions(new Question.Conditions() {
                                 @Override
                                 public String PreCondition(IQuestionnaireManager manager, Question self) {
                                     ViewModelSection viewModel = manager.getViewModel();
                                     // Build the form context for section 4A and the current
                                     // member, taking the section number from the S4AActivity
                                     // class, and look up that entry in the view model. The result
                                     // may be null if no such entry exists.
                                     if (s4a == null || s4a.sno != viewModel.getCurrentMemberID())
                                         s4a = (S4AModel) viewModel.getSectionEntryByFormContext(viewModel.getFormContext()
                                                                                                          .cloneWith(MetaManifest
                                                                                                                           .getInstance()
                                                                                                                           .getSectionNumberFromClass(S4AActivity.class),
                                                                                                                    viewModel.getCurrentMemberID()));
                                     // Drop a record returned for some other member, so the checks
                                     // below only ever use the current member's 4A data.
                                     if (s4a != null && s4a.sno != viewModel.getCurrentMemberID())
                                         s4a = null;
                                     // Prefer the 4A answer. For example, s4aq0 = 1 loads key
                                     // "s4eq0_1" with value 1, so the option is shown already
                                     // chosen.
                                     if (s4a != null && s4a.s4aq0 != null)
                                         self.loadAnswer("s4eq0_" + s4a.s4aq0, new ValueStore(s4a.s4aq0));
                                     else {
                                         // With no usable 4A answer, scan this section's entries
                                         // and copy s4eq0 from the first one that passes
                                         // nseCurrentMemberId and has s4eq0 set. The break stops
                                         // at that first match. Every entry is cast to S4EModel,
                                         // so the list must hold only such models.
                                         for (SectionModel section : viewModel.getSectionEntries()) {
                                             S4EModel model = (S4EModel) section;
                                             if (viewModel.nseCurrentMemberId(model.sno) && model.s4eq0 != null) {
                                                 self.loadAnswer("s4eq0_" + model.s4eq0, new ValueStore(model.s4eq0));
                                                 break;
                                             }
                                         }
                                     }
                                     // Returns null whether or not an answer was pre-filled.
                                     return null;
                                 }

                                 @Override
                                 public String PostCondition(IQuestionnaireManager manager, Question self) {
                                     ViewModelSection viewModel = manager.getViewModel();
                                     // Same refresh as in PreCondition, because PostCondition may
                                     // run without a fresh PreCondition for this member.
                                     if (s4a == null || s4a.sno != viewModel.getCurrentMemberID())
                                         s4a = (S4AModel) viewModel.getSectionEntryByFormContext(viewModel.getFormContext()
                                                                                                          .cloneWith(MetaManifest
                                                                                                                           .getInstance()
                                                                                                                           .getSectionNumberFromClass(S4AActivity.class),
                                                                                                                    viewModel.getCurrentMemberID()));
                                     if (s4a != null && s4a.sno != viewModel.getCurrentMemberID())
                                         s4a = null;
                                     // Compares the chosen option with s4aq0. For example, s4aq0 =
                                     // 1 and a chosen 2 returns presence_can_not_be_changed, and
                                     // the range change below is never reached.
                                     if (s4a != null && s4a.s4aq0 != null && s4a.s4aq0 != self.getAnswers()[0][0].toInt())
                                         return ErrorStatements.getInstance().presence_can_not_be_changed;
                                     // Every matching entry with s4eq0 set must agree with the
                                     // chosen answer. The first one that disagrees returns the
                                     // same message.
                                     for (SectionModel section : viewModel.getSectionEntries()) {
                                         S4EModel model = (S4EModel) section;
                                         if (viewModel.nseCurrentMemberId(model.sno) && model.s4eq0 != null && self.getAnswers()[0][0].toInt() != model.s4eq0)
                                             return ErrorStatements.getInstance().presence_can_not_be_changed;
                                     }
                                     // Only after both consistency checks pass does answer 2 call
                                     // changeQuestionRangeToEnd.
                                     if (self.getAnswers()[0][0].toInt() == 2)
                                         manager.changeQuestionRangeToEnd();
                                     return null;
                                 }
                             }
                            )
              .setCritical();
        ;
        insertQuestion(__.makeMultiColRBI("s4eq1", ColumnCount.DOUBLE, new RequiredValidator()));
        // The Jump pairs answers 8 through 9 of s4eq2 with the target s4eq4.
        insertQuestion(__.makeMultiColRBI("s4eq2", ColumnCount.DOUBLE, new RequiredValidator(new Jump(new Range<>(8, 9), "s4eq4"))));
        // Key 9 is the only entry in the map passed to s4eq3 and names its specify field as
        // section "4e", question "q3".
        specifiable.put(9, new DatumIdentifier("4e", "q3"));
        insertQuestion(__.makeMultiColRBI("s4eq3", ColumnCount.DOUBLE, new RequiredValidator(), specifiable))
              .setConditions(new Question.Conditions() {
                  @Override
                  public String PreCondition(IQuestionnaireManager manager, Question self) {
                      // Looks up the current member's section-1B entry the same way s4eq0 looks up
                      // 4A, using the S1BActivity section number.
                      S1BModel model = (S1BModel) manager.getViewModel()
                                                         .getSectionEntryByFormContext(manager.getViewModel()
                                                                                              .getFormContext()
                                                                                              .cloneWith(MetaManifest
                                                                                                               .getInstance()
                                                                                                               .getSectionNumberFromClass(S1BActivity.class),
                                                                                                         manager.getViewModel()
                                                                                                                .getCurrentMemberID()));
                      // Returns null only when all three 1B answers are present and differ from
                      // their listed values. For example, s1bq1 = 2, s1bq2 = 5 and s1bq14 = 2
                      // gives null. Setting s1bq2 = 17, or having no 1B record at all, gives "".
                      if (model != null && model.s1bq1 != null && model.s1bq1 != 1
                              && model.s1bq2 != null && model.s1bq2 != 17
                              && model.s1bq14 != null && model.s1bq14 != 1)
                          return null;
                      return "";
                  }

                  @Override
                  public String PostCondition(IQuestionnaireManager manager, Question self) {
                      return null;
                  }
              })
        ;
        insertQuestion(__.makeMultiColRBI("s4eq4", ColumnCount.DOUBLE, new RequiredValidator()));
        insertQuestion(__.makeMultiColRBI("s4eq5", ColumnCount.DOUBLE, new RequiredValidator()))
              .setConditions(new Question.Conditions() {
                  @Override
                  public String PreCondition(IQuestionnaireManager manager, Question self) {
                      // Returns "" for any marital status other than 2, and null only for status
                      // 2.
                      if (manager.getViewModel().getCurrentMember().getMaritalStatus() != 2)
                          return "";
                      return null;
                  }

                  @Override
                  public String PostCondition(IQuestionnaireManager manager, Question self) {
                      return null;
                  }
              })
        ;
        ;
        insertQuestion(__.makeMultiColRBI("s4eq6", ColumnCount.DOUBLE, new RequiredValidator()))
              .setConditions(new Question.Conditions() {
                  @Override
                  public String PreCondition(IQuestionnaireManager manager, Question self) {
                      // The same marital-status test as s4eq5, so s4eq5 and s4eq6 always get the
                      // same result.
                      if (manager.getViewModel().getCurrentMember().getMaritalStatus() != 2)
                          return "";
                      return null;
                  }

                  @Override
                  public String PostCondition(IQuestionnaireManager manager, Question self) {
                      return null;
                  }
              })
        ;
        ;
        // s4eq7 groups four double-column radio inputs, s4eq71 to s4eq74, and each one carries its
        // own RequiredValidator.
        insertQuestion(
            __.makeGI("s4eq7",
                                    __.prepareGI_RBI("s4eq71", ColumnCount.DOUBLE, new RequiredValidator()),
                                    __.prepareGI_RBI("s4eq72", ColumnCount.DOUBLE, new RequiredValidator()),
                                    __.prepareGI_RBI("s4eq73", ColumnCount.DOUBLE, new RequiredValidator()),
                                    __.prepareGI_RBI("s4eq74", ColumnCount.DOUBLE, new RequiredValidator())
            )
        );
    }
}
