package pk.gov.rendanix.formbuilder.meta;

/**
 * The number of columns an input's options or cells are laid out in.
 */
public enum ColumnCount {
    DOUBLE, TRIPLE, QUADRUPLE
}
