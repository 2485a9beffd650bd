package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Names a datum: an annexure (e.g. "occupation"), or a question of a section (e.g. "s1b", "q15"),
 * optionally with a value.
 */
public class DatumIdentifier {
    public final String section;
    public final String question;
    public final ValueStore value;

    public DatumIdentifier(String annexureOrSection) {
        this(annexureOrSection, null, null);
    }

    public DatumIdentifier(String section, String question) {
        this(section, question, null);
    }

    public DatumIdentifier(String section, String question, ValueStore value) {
        this.section = section;
        this.question = question;
        this.value = value;
    }
}
