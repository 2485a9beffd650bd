/*
 * Adds a pager of data tabs to the section screen, with pages from the subclass's adapter, and a
 * menu item that shows or hides that display. Tab position p is titled with the identifier of
 * section p + 1. The entry to resume is the first one saved for this section.
 */
package pk.gov.rendanix.formbuilder.core;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.models.SectionModel;

/**
 * A section asked once per household. It resumes the entry saved before and shows, on demand, one
 * tab per earlier section with the rows saved there.
 */
public abstract class ActivitySectionHousehold extends ActivitySection {

    protected abstract FragmentStateAdapter constructDataDisplayFragmentStateAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate sets mMetaDataManifest, which the tab titles read, so it has to run
        // before the pager is wired.
        super.onCreate(savedInstanceState);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(constructDataDisplayFragmentStateAdapter());
        new TabLayoutMediator(findViewById(R.id.tab_layout), viewPager, (tab, position) ->
                tab.setText(mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)))).attach();
    }

    /**
     * Tabs list the sections from the first one on.
     */
    public int getSectionNumberFromDataTabPosition(int tabPosition) {
        return tabPosition + 1;
    }

    @Override
    protected SectionModel findResumeModel() {
        // With entries [A, B], A is resumed. With none, the resume model is null, so saving goes
        // through extractStoreSectionModel.
        return mViewModel.getSectionEntries().isEmpty() ? null : mViewModel.getSectionEntries().get(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_survey, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_data) {
            View dataDisplay = findViewById(R.id.container_data_display);
            // Each tap switches between VISIBLE and GONE; a container that is INVISIBLE becomes
            // VISIBLE.
            dataDisplay.setVisibility(dataDisplay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
