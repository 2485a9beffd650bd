/*
 * Shows the women-in-decision-making questionnaire to household members and reads each member
 * through its S1AModel fields to decide who qualifies. It overrides MemberSection's hooks to
 * supply an eligibility filter, the S4EMap question map, labels keyed "4E" in the configured
 * locale, and a SectionManager bound to S4EModel.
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
import pk.gov.rendanix.hies.maps.S4EMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S4EModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S4EActivity extends MemberSection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 4E - WOMEN IN DECISION MAKING");
    }

    @Override
    protected MemberFilter getMemberFilter() {
        // The filter hands both arguments to the static check below, which never reads viewModel.
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }

    /**
     * True only when member is non-null, entry_status is 2, status is 1, s1aq10 is 1 and the age
     * lies between 15 and 49 inclusive. A null member returns false before any cast, but a
     * non-null member that is not an S1AModel throws ClassCastException. For example, codes 2, 1
     * and 1 with age 49 pass, while age 50 fails.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        return member != null && (((S1AModel) member).entry_status == 2 && member.status == 1 && ((S1AModel) member).s1aq10 == 1 && member.getAge() >= 15 && member.getAge() <= 49);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S4EMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "4E", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S4EModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S4EModel.class);
    }
}
