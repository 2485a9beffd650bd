package pk.gov.rendanix.hies.qmanger;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;

/**
 * The manager of a section backed by one model class: the answers go into a new instance of it.
 */
public class SectionManager<T extends SectionHouseholdModel> extends QuestionnaireManager<T> {
    private final Class<T> mModelClass;

    public SectionManager(ActivitySection context, Class<T> modelClass) {
        super(context);
        this.mModelClass = modelClass;
    }

    @Override
    public T exportPrimaryModel() {
        try {
            return fillModel(mModelClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
