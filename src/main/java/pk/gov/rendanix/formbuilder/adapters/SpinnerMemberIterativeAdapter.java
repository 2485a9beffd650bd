/*
 * Specializes SpinnerMemberAdapter for iterative members and changes only how the highlighted
 * resume row is found. A row matches only when both its member id and its iteration number equal
 * those of the view model's resume model, which must be a SectionMemberIterativeModel.
 */
package pk.gov.rendanix.formbuilder.adapters;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMemberIterative;
import pk.gov.rendanix.utils.NullSafe;

public class SpinnerMemberIterativeAdapter<T extends SpinnerItemMemberIterative> extends SpinnerMemberAdapter<T> {
    public SpinnerMemberIterativeAdapter(@NonNull Context context, List<T> items, ViewModelSection viewModel) {
        super(context, items, viewModel);
    }

    @Override
    protected boolean isResumeRow(T currentItem) {
        // A missing model on either side means no highlight, which skips the cast and comparisons
        // below.
        if (currentItem.getModel() == null || mViewModel.getResumeModel() == null)
            return false;
        SectionMemberIterativeModel item = currentItem.getModel();
        SectionMemberIterativeModel resumeItem = ((SectionMemberIterativeModel) mViewModel.getResumeModel());
        // For example, member 7 in iteration 2 matches a resume model of member 7 in iteration 2,
        // but not one of member 7 in iteration 3.
        return NullSafe.equals(item.getMemberId(), resumeItem.getMemberId()) && NullSafe.equals(item.getIterationNumber(), resumeItem.getIterationNumber());
    }
}
