/*
 * Lets callers look up a model class by its simple name.
 */
package pk.gov.rendanix.formbuilder.database;

public interface IModelClassProvider {
	Class<?> getModelClassByName(String modelName);
}
