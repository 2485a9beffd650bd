/*
 * Supplies a fixed array of group inputs as the askables of one question.
 */
package pk.gov.rendanix.formbuilder.inputs.abstracts.adapters;

import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;

public class GroupInputAdapter extends AskableAdapter.Base<GroupInput> {

    public GroupInputAdapter(GroupInput[] inputs) {
        super(inputs);
    }
}
