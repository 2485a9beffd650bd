/*
 * Shows the household miscellaneous information section as a member section that filters no one
 * out. It overrides MemberSection's hooks to supply an accept-all filter, the S4FMap question map,
 * labels keyed "4F" in the configured locale, and a SectionManager bound to S4FModel.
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
import pk.gov.rendanix.hies.maps.S4FMap;
import pk.gov.rendanix.hies.models.S4FModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S4FActivity extends MemberSection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 4F - Household Miscellaneous Information");
    }

    @Override
    protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                // Neither argument is read, so even a null member is accepted.
                return true; // this section includes all members
            }
        };
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S4FMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // The locale is read from the application configuration each time a provider is built, so
        // labels follow the language configured at that moment.
        return new LabelProvider(this, "4F", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S4FModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S4FModel.class);
    }
}
