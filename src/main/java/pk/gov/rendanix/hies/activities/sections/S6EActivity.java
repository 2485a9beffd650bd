/*
 * Shows the yearly durable consumption expenditure part of section 6 by extending Section6. Its
 * overrides give labels keyed "6E" in the configured locale, a SectionManager bound to the shared
 * S6Model, and a question map built from S6EMap.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.Section6;
import pk.gov.rendanix.hies.maps.S6EMap;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S6EActivity extends Section6 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 6E - YEARLY CONSUMPTION EXPENDITURE OF DURABLE");
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        // The model is nulled on the builder first, so S6EMap is constructed without a model, as
        // in the other section 6 activities.
        builder.setModel(null);
        QuestionnaireMap questionnaireMap = new S6EMap(builder);
        // The map is returned only after Section6's postConstructMap has run on it.
        return postConstructMap(questionnaireMap);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "6E", CustomApplication.getConfigurations().getLocale());
    }

    @Override
    protected QuestionnaireManager<S6Model> constructQuestionnaireManager() {
        // Shares S6Model with 6A to 6D, so all five managers work on the same model class.
        return new SectionManager<>(this, S6Model.class);
    }
}
