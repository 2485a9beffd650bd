/*
 * Configures the per-member questionnaire for section 3C as a MemberSection subclass. It sets the
 * screen title, builds the question map from S3CMap, loads labels under the "3C" key in the locale
 * from the app configuration, and stores answers through a SectionManager typed to S3CModel. The
 * member filter delegates to isMemberEligible, which is public and static, so it can be called
 * without an instance.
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
import pk.gov.rendanix.hies.maps.S3CMap;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S3CModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S3CActivity extends MemberSection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 3C - MALARIA / HEPATITIS / TUBERCULOSIS");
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
     * ClassCastException for other roster types. It passes only with entry_status 2, status 1 and
     * s1aq10 1. For example, entry_status 2, status 1 and s1aq10 0 gives false.
     */
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModelSection) {
        if (member == null) {
            return false;
        }

        S1AModel member1 = (S1AModel) member;
        return (member1.entry_status == 2 && member.status == 1 && member1.s1aq10 == 1);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S3CMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "3C", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S3CModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S3CModel.class);
    }
}
