/*
 * Sets up section 4D per member through MemberSection: the screen title, the S4DMap question map,
 * labels under "4D" in the configured locale, and a SectionManager for S4DModel. Members pass the
 * static isMemberEligible on roster fields alone; unlike section 4B, it does not read any section
 * 4A entry.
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
import pk.gov.rendanix.hies.maps.S4DMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S4DModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S4DActivity extends MemberSection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 4D - PRE AND POST-NATAL CARE");
    }

    @Override
    protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModelSection) {
                return isMemberEligible(member, viewModelSection);
            }
        };
    }

    /**
     * A null member gives false. Any other member is cast to S1AModel, which throws
     * ClassCastException for other roster types. The checks are entry_status 2, status 1, s1aq10
     * 1, marital status above 1 and below 6 (so 2 to 5), and age 15 to 49 inclusive. For example,
     * marital status 5 at age 15 passes, while 6 fails.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModelSection) {
        if (member == null) {
            return false;
        }

        S1AModel member1 = (S1AModel) member;
        return (member1.entry_status == 2 && member.status == 1 && member1.s1aq10 == 1 && (member.getMaritalStatus() > 1 && member.getMaritalStatus() < 6) && (member.getAge() >= 15 && member.getAge() <= 49));
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S4DMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "4D", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S4DModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S4DModel.class);
    }

}
