/*
 * Offers household members in a spinner and maps between the selected position and the member id
 * stored as the answer.
 */
package pk.gov.rendanix.formbuilder.inputs.singular;

import android.content.Context;
import android.widget.SpinnerAdapter;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.adapters.SpinnerMemberAdapter;
import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * A spinner of household members; the answer is the selected member's id. Items without a model
 * (the hint) are no answer.
 */
public class HouseholdMembersSpinnerInput extends SpinnerInput {
    private final List<SpinnerItemRoster> mMembers;

    public HouseholdMembersSpinnerInput(String index, List<SpinnerItemRoster> members) {
        super(index, R.layout.input_sp);
        this.mMembers = members;
    }

    @Override
    protected SpinnerAdapter makeAdapter(Context context) {
        return new SpinnerMemberAdapter<>(context, this.mMembers,
                context instanceof ActivitySection ? ((ActivitySection) context).getViewModel() : null);
    }

    @Override
    protected ValueStore answerAt(int position) {
        SpinnerItemRoster item = this.mMembers.get(position);
        // An item without a model or without a member id gives no answer.
        return item.getModel() == null || item.getModel().getMemberId() == null ? null : new ValueStore(item.getModel().getMemberId());
    }

    @Override
    protected int positionOf(ValueStore answer) {
        if (answer == null)
            return 0;
        for (int i = 0; i < this.mMembers.size(); i++)
            if (this.mMembers.get(i).getModel() != null && answer.equalsIgnoreCase(String.valueOf(this.mMembers.get(i).getModel().getMemberId())))
                return i;
        // No member matched.
        return -1;
    }
}
