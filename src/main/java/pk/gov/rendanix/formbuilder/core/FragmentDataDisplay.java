package pk.gov.rendanix.formbuilder.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.R;

/**
 * A data tab: lists, as a table, the rows already saved for a section of the household.
 */
public class FragmentDataDisplay extends Fragment {

    /**
     * Fetches the rows a tab shows, in place of the rows of the section's own model.
     */
    public static abstract class OnRequestDisplayData {
        protected abstract List<?> onRequestFetchData(ModelBasedDatabaseHelper db);
    }

    private int mSectionNumber;
    private ViewModelSection mViewModel;
    private OnRequestDisplayData mOnRequestDisplayData;

    /**
     * For the system, which re-creates a shown tab with its activity: the tab then takes what it
     * shows from the one its host's adapter makes anew for its place.
     */
    public FragmentDataDisplay() {
    }

    public FragmentDataDisplay(int sectionNumber, ViewModelSection viewModel) {
        this(sectionNumber, viewModel, null);
    }

    public FragmentDataDisplay(int sectionNumber, ViewModelSection viewModel, OnRequestDisplayData onRequestDisplayData) {
        mSectionNumber = sectionNumber;
        mViewModel = viewModel;
        mOnRequestDisplayData = onRequestDisplayData;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewModel == null) {
            // FragmentStateAdapter tags each tab "f" and its place
            ViewPager2 tabs = requireActivity().findViewById(R.id.view_pager);
            FragmentDataDisplay tab = (FragmentDataDisplay) ((FragmentStateAdapter) tabs.getAdapter()).createFragment(Integer.parseInt(getTag().substring(1)));
            mSectionNumber = tab.mSectionNumber;
            mViewModel = tab.mViewModel;
            mOnRequestDisplayData = tab.mOnRequestDisplayData;
        }
        View view = inflater.inflate(R.layout.fragment_data_display, container, false);
        TableLayout table = view.findViewById(R.id.container);
        Class<?> previous = null;
        for (Object row : fetchData()) {
            Field[] fields = DatabaseUtils.getAllFields(row.getClass(), true);
            // a header row before the first row of each model
            if (row.getClass() != previous)
                table.addView(makeRow(fields, null));
            table.addView(makeRow(fields, row));
            previous = row.getClass();
        }
        return view;
    }

    private List<?> fetchData() {
        ModelBasedDatabaseHelper db = mViewModel.getFormRepository().getDatabase();
        if (mOnRequestDisplayData != null)
            return mOnRequestDisplayData.onRequestFetchData(db);
        return mViewModel.getSectionEntriesFor(mViewModel.getMetaManifest().getModel(mSectionNumber), mViewModel.getFormContext());
    }

    /**
     * One cell per field: its name when row is null, else its value in the row.
     */
    private TableRow makeRow(Field[] fields, Object row) {
        TableRow tableRow = new TableRow(getContext());
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()))
                continue;
            TextView cell = new TextView(getContext());
            cell.setPadding(8, 4, 8, 4);
            try {
                field.setAccessible(true);
                cell.setText(row == null ? field.getName() : String.valueOf(field.get(row)));
            } catch (IllegalAccessException e) {
                cell.setText("-");
            }
            tableRow.addView(cell);
        }
        return tableRow;
    }
}
