/*
 * Shows the solid waste management questionnaire as a household-level section: it extends
 * HouseholdSection and supplies no member filter. Its overrides return the S5CMap question map,
 * labels keyed "5C" in the configured locale, and a SectionManager bound to S5CModel.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S5CMap;
import pk.gov.rendanix.hies.models.S5CModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S5CActivity extends HouseholdSection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 5C - SOLID WASTE MANAGEMENT ");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return new S5CMap(builder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // The locale is fetched from the application configuration on every call rather than being
        // cached here.
        return new LabelProvider(this, "5C", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S5CModel> constructQuestionnaireManager() {
        return new SectionManager<>(this, S5CModel.class);
    }
}
