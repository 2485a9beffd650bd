/*
 * Sets up the part-C agricultural screen for a member from its S10CMap, labels under "10C" in the
 * configured locale and a generic SectionManager for S10CModel.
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
import pk.gov.rendanix.hies.maps.S10CMap;
import pk.gov.rendanix.hies.models.S10CModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;

public class S10CActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 10C - AGRICULTURAL SHEET PART C");
    }

    @Override
    protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override
            public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                // Every roster member passes this filter.
                return true;
            }
        };
    }

    /**
     * Returns an empty array whatever view model is passed in.
     */
    public static RosterSection[] getEligibleMembers(SectionViewModel viewModel) {
        return new RosterSection[0];
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S10CMap(questionnaireBuilder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "10C", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S10CModel> constructQuestionnaireManager() {
        // Saving and loading are handled by the generic SectionManager, bound to S10CModel.
        return new SectionManager<S10CModel>(this, S10CModel.class);
    }
}
