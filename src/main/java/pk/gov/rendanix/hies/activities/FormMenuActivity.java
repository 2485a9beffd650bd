/*
 * Sets up a form-menu screen on the Section base. It titles itself and hides the toolbox
 * container. It supplies a FormMenuMap for the questionnaire, a LabelProvider keyed "FormMenu" in
 * the configured locale, and a ZygoteManager as its manager. Both store hooks report success
 * without touching any section model.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;
import android.view.View;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.maps.FormMenuMap;
import pk.gov.rendanix.hies.qmanger.ZygoteManager;

public class FormMenuActivity  extends Section {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle("Form Menu");
    }

    @Override
    protected void loadTopContainer() {
        // Hides the toolbox container, so the top area shows no toolbox for this menu.
        findViewById(pk.gov.rendanix.formbuilder.R.id.container_toolbox).setVisibility(View.GONE);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new FormMenuMap(this,questionnaireBuilder);
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // Labels are looked up under the "FormMenu" key, in the locale read from the application's
        // configurations.
        return new LabelProvider(this,"FormMenu", CustomApplication.getConfigurations().getLocale());
    }



    /**
     * Left empty, so no label placeholders are filled in.
     */
    @Override
    protected void specifyLabelPlaceholders() {

    }

    @Override
    protected QuestionnaireManager<?> constructQuestionnaireManager() {
        return new ZygoteManager(this);
    }


    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Returns true for any section_status without storing anything.
        return true;
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Likewise reports success for any section_status without extracting anything.
        return true;
    }
}
