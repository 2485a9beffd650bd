/*
 * Runs section 2AB (education) for household members, with SectionManager exporting S2ABModel and
 * labels keyed "2AB". Only members that pass isMemberEligible are offered. That static test is
 * public, so it can also be called from outside this class.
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
import pk.gov.rendanix.hies.maps.S2ABMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S2ABModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S2ABActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 2AB - Education");
    }

    @Override protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        // A null member is rejected, and any entry that is not S1AModel throws at the cast.
        if(member == null){return false;}
        S1AModel member1A = (S1AModel)member;
        // The member must have a completed roster entry (entry_status 2), status 1, s1aq10 equal
        // to 1 and an age of 3 or more.
        return member1A.entry_status == 2 &&
               member.status == 1 &&
               member1A.s1aq10 == 1 &&
               member.getAge() >= 3;
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S2ABMap(questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "2AB", CustomApplication.getConfigurations().getLocale());
    }
    @Override protected QuestionnaireManager constructQuestionnaireManager() {
        return new SectionManager<S2ABModel>(this, S2ABModel.class);
    }
}
