package pk.gov.rendanix.formbuilder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMemberIterative;
import pk.gov.rendanix.utils.NullSafe;

/**
 * Iterative variant: a row matches the resume model only when both member id and iteration number
 * are equal.
 */
public class SpinnerMemberIterativeAdapter<T extends SpinnerItemMemberIterative> extends SpinnerMemberAdapter<T> {
    public SpinnerMemberIterativeAdapter(@NonNull Context context, List<T> items, ViewModelSection viewModel) {
        super(context, items, viewModel);
    }

    @Override
    protected void setupItemView(View convertView, TextView textView, ImageView ivStatus, T currentItem) {
        if (currentItem == null) return;

        // The row that matches the resume model is highlighted; every other row shows its status icon.
        boolean isResumeRow = false;
        if (currentItem.getModel() != null && mViewModel.getResumeModel() != null) {
            SectionMemberIterativeModel item = currentItem.getModel();
            // The cast requires the resume model to be a SectionMemberIterativeModel.
            SectionMemberIterativeModel resumeItem = ((SectionMemberIterativeModel) mViewModel.getResumeModel());

            if (NullSafe.equals(item.getMemberId(), resumeItem.getMemberId()) && NullSafe.equals(item.getIterationNumber(), resumeItem.getIterationNumber())) {
                convertView.setBackgroundColor(Color.LTGRAY);
                textView.setTypeface(null, Typeface.BOLD);
                isResumeRow = true;
            }
        }
        if (!isResumeRow) {
            convertView.setBackgroundColor(Color.WHITE);
            textView.setTypeface(null, Typeface.NORMAL);
            if (currentItem.getStatus() != null) {
                if (currentItem.getStatus() == 2) {
                    ivStatus.setImageResource(R.drawable.ic_check_circle);
                    ivStatus.setVisibility(View.VISIBLE);

                } else if (currentItem.getStatus() == 1) {
                    ivStatus.setImageResource(R.drawable.ic_incomplete);
                    ivStatus.setVisibility(View.VISIBLE);
                }
            } else
                ivStatus.setVisibility(View.GONE);
        }

        textView.setText(currentItem.toString());
    }
}
