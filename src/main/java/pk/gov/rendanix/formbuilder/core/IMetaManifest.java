package pk.gov.rendanix.formbuilder.core;

/**
 * What the form framework needs to know about an app's sections: their order (the section number
 * is the index), their activities, models and identifiers.
 */
public interface IMetaManifest {

    Class[] getModels();

    String[] getSectionIdentifiers();

    Class getSection(String sectionIdentifier);

    Class getModel(String sectionIdentifier);

    int getVersion();

    Class getSection(int sectionNumber);

    Class getModel(int sectionNumber);

    String getSectionIdentifier(int sectionNumber);

    int getSectionNumberFromClass(Class<?> sectionActivity);

    boolean isValidIndex(int sectionNumber);

    Class<?> getRosterSection();

    Class<?> getStarterActivity();

    String getRelationshipLabel(int code, int gender);

    /**
     * Finds a model of {@link #getModels()} by its simple name, or null.
     */
    default Class<?> getModelClassByName(String name) {
        for (Class<?> model : getModels()) {
            if (model.getSimpleName().equals(name))
                return model;
        }
        return null;
    }
}
