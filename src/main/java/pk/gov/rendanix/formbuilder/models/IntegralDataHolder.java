package pk.gov.rendanix.formbuilder.models;

/**
 * Base of the holders that carry a whole block's section data at once.
 */
public class IntegralDataHolder {
}
