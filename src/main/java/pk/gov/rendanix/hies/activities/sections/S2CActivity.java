/*
 * Runs section 2C (ICT) for household members aged 5 or over, with labels keyed "2C". Its
 * questionnaire manager is an anonymous subclass whose export creates a fresh S2CModel and passes
 * it to fillModel.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.maps.S2CMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S2CModel;

public class S2CActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 2C - ICT");
    }

    @Override protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        if(member == null){return false;}
        S1AModel member1A = (S1AModel)member;
        // The member must have a completed roster entry (entry_status 2), status 1, s1aq10 equal
        // to 1 and an age of at least 5. A null member is rejected first.
        return member1A.entry_status == 2 &&
               member.status == 1 &&
               member1A.s1aq10 == 1 &&
               member.getAge() >= 5;
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S2CMap(questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "2C", CustomApplication.getConfigurations().getLocale());
    }
    @SuppressWarnings("unchecked")
    @Override protected QuestionnaireManager<S2CModel> constructQuestionnaireManager() {
        return new QuestionnaireManager<S2CModel>(this){
            @Override public S2CModel exportPrimaryModel() {
                S2CModel model = new S2CModel();
                // A new model is built on each export, so no earlier export state carries over.
                return fillModel(model);
            }
            private void fitCbiFor(String question_name, S2CModel model) {
                // fitCbiAnswersInModel runs only when mQuestionIndexes holds the named question,
                // so a question that is absent from this form is skipped rather than looked up.
                if(mQuestionIndexes.containsKey(question_name)){
                    fitCbiAnswersInModel(model, getQuestion(question_name));
                }
            }
        };
    }
}
