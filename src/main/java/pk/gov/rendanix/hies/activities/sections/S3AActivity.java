/*
 * Runs section 3A (diarrhoea) for household members under 5, with SectionManager exporting
 * S3AModel and labels keyed "3A". Members are offered only if isMemberEligible accepts them, and
 * that static test is public.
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
import pk.gov.rendanix.hies.maps.S3AMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S3AModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S3AActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 3A Diarrhoea");
    }

    @Override protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        // A null member is rejected, and a non-S1AModel roster entry throws at the cast.
        if(member == null){return false;}
        S1AModel member1A = (S1AModel)member;
        // The member must have a completed roster entry (entry_status 2), status 1, s1aq10 equal
        // to 1 and an age below 5. So 4 qualifies and 5 does not.
        return member1A.entry_status == 2 &&
               member.status == 1 &&
               member1A.s1aq10 == 1 &&
               member.getAge() < 5;
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S3AMap(questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "3A", CustomApplication.getConfigurations().getLocale());
    }
    @Override protected QuestionnaireManager<S3AModel> constructQuestionnaireManager() {
        return new SectionManager<S3AModel>(this, S3AModel.class);
    }
}
