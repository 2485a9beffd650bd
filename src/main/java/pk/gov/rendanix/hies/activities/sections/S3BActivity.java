/*
 * Runs section 3B (immunization) for household members under 5, with labels keyed "3B" and an
 * S3BMap that is also given the activity. Its anonymous questionnaire manager exports an S3BModel
 * via fillModel and then fits the s3bq7 answers separately.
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
import pk.gov.rendanix.hies.maps.S3BMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S3BModel;

public class S3BActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 3B IMMUNIZATION");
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
        // to 1 and an age below 5. A null member is rejected before the cast.
        return member1A.entry_status == 2 &&
               member.status == 1 &&
               member1A.s1aq10 == 1 &&
               member.getAge() < 5;
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S3BMap(this, questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "3B", CustomApplication.getConfigurations().getLocale());
    }
    @SuppressWarnings("unchecked")
    @Override protected QuestionnaireManager<S3BModel> constructQuestionnaireManager() {
        return new QuestionnaireManager<S3BModel>(this){
            @Override public S3BModel exportPrimaryModel() {
                S3BModel model = fillModel(new S3BModel());
                // s3bq7 is fitted only when that question has been built, so a form without it
                // exports just the fillModel result.
                if(mQuestionIndexes.containsKey("s3bq7")){
                    fitCbiAnswersInModel(model, "s3bq7", getAnswerFrom("s3bq7"));
                }
                return model;
            }
        };
    }
}
