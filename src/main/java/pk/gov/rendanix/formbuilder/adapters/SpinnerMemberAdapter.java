/*
 * Renders a list of SpinnerItemMember items for a spinner, using one row layout for both the
 * closed spinner and its dropdown. The closed view shows only the item text with the status icon
 * hidden, and switches the text to white when the theme index read from shared preferences maps to
 * DawnDark. Dropdown rows go through initView and then setupItemView. setupItemView highlights the
 * row that isResumeRow matches against the view model's resume model, and otherwise shows a status
 * icon. Subclasses override isResumeRow to change how that match is made.
 */
package pk.gov.rendanix.formbuilder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.utils.ThemeUtils;
import pk.gov.rendanix.utils.Application;
import pk.gov.rendanix.utils.NullSafe;

public class SpinnerMemberAdapter<T extends SpinnerItemMember> extends ArrayAdapter<T> {
    /**
     * Holds the resume model that decides which dropdown row is highlighted; subclasses read this
     * field directly.
     */
    protected ViewModelSection mViewModel;

    public SpinnerMemberAdapter(@NonNull Context context, List<T> items, ViewModelSection viewModel) {
        super(context, R.layout.item_spinner_members_with_status, items);
        mViewModel = viewModel;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a row only when Android offers no recycled view to reuse.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_members_with_status, parent, false);

        ImageView ivStatus = convertView.findViewById(R.id.img);
        TextView textView = convertView.findViewById(R.id.tv);

        T currentItem = getItem(position);

        if (currentItem != null) {
            // The closed spinner never shows the status icon, only the item's toString text.
            ivStatus.setVisibility(View.GONE);

            textView.setText(currentItem.toString());

            int theme = Application.getSharedPreferencesManager().getInt("themeIndex", 0);

            // Only DawnDark sets the text to white; for every other theme, no color is set here.
            if (ThemeUtils.getThemeResId(theme) == (R.style.DawnDark))
                textView.setTextColor(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Dropdown rows share initView, so they get the resume highlight and status icons that the
        // closed view omits.
        return initView(position, convertView, parent);
    }

    protected View initView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_members_with_status, parent, false);

        ImageView ivStatus = convertView.findViewById(R.id.img);
        TextView textView = convertView.findViewById(R.id.tv);

        T currentItem = getItem(position);

        setupItemView(convertView, textView, ivStatus, currentItem);

        // Runs after setupItemView, so row 0 is forced back to white and normal weight. It is
        // never shown highlighted, even when it matches the resume model.
        if (position == 0) {
            convertView.setBackgroundColor(Color.WHITE);
            textView.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    protected ViewModelSection getViewModel() {
        return mViewModel;
    }

    /**
     * The cast requires the resume model to be a SectionMemberModel.
     */
    protected boolean isResumeRow(T currentItem) {
        return currentItem.getModel() != null && mViewModel.getResumeModel() != null && NullSafe.equals(currentItem.getModel().getMemberId(), ((SectionMemberModel) mViewModel.getResumeModel()).getMemberId());
    }

    protected void setupItemView(View convertView, TextView textView, ImageView ivStatus, T currentItem) {
        // A null item leaves the inflated or recycled row as it is.
        if (currentItem == null) return;

        // The matching row is highlighted, and its status icon is left untouched.
        if (isResumeRow(currentItem)) {
            convertView.setBackgroundColor(Color.LTGRAY);
            textView.setTypeface(null, Typeface.BOLD);

        } else {
            convertView.setBackgroundColor(Color.WHITE);
            textView.setTypeface(null, Typeface.NORMAL);
            // Status 2 shows the check icon and status 1 shows the incomplete icon; a null status
            // hides the icon.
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

        // Text is set after both branches, so highlighted and plain rows share this step.
        textView.setText(currentItem.toString());
    }
}
