package pk.gov.rendanix.formbuilder.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.adapters.SpinnerMemberAdapter;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;

/**
 * A section asked once per eligible household member. The member is picked in the spinner of the
 * top container; picking one opens that member's saved entry, or a new one.
 */
public abstract class ActivitySectionMember extends ActivitySection {

    private Spinner mSpinnerMembers;
    private SpinnerMemberAdapter<SpinnerItemRoster> mAdapterSpinnerMembers;

    @Override
    protected void loadTopContainer() {
        ViewGroup toolbox = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbox_form_member_section_filter_spi_2x, findViewById(R.id.container_toolbox));
        loadTopContainerSectionInfo(toolbox);
        mAdapterSpinnerMembers = new SpinnerMemberAdapter<>(this, new ArrayList<>(), mViewModel);
        mSpinnerMembers = toolbox.findViewById(R.id.spi_1);
        mSpinnerMembers.setAdapter(mAdapterSpinnerMembers);
        refreshTopContainerSpinner();
        mSpinnerMembers.setSelection(mViewModel.getHouseholdMembersFiltered().indexOf(mViewModel.getCurrentMember()) + 1);
        mSpinnerMembers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Integer sno = position == 0 ? null : mAdapterSpinnerMembers.getItem(position).getModel().sno;
                if (mViewModel.nseCurrentMemberId(sno))
                    return;
                mViewModel.getFormContext().setSNo(sno);
                mViewModel.setResumeModel(findResumeModel());
                loadQuestionnaire();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Lists the eligible members, each with the status of its saved entry.
     */
    @Override
    protected void refreshTopContainerSpinner() {
        mAdapterSpinnerMembers.clear();
        mAdapterSpinnerMembers.add(new SpinnerItemRoster("Select Member"));
        for (RosterSection member : mViewModel.getHouseholdMembersFiltered()) {
            List<SectionModel> entries = mViewModel.getSectionEntriesFor(member.sno);
            mAdapterSpinnerMembers.add(new SpinnerItemRoster(member, null, entries.isEmpty() ? null : entries.get(0).entry_status));
        }
    }

    @Override
    protected SectionModel findResumeModel() {
        Integer sno = mViewModel.getCurrentMemberID();
        List<SectionModel> entries = sno == null ? new ArrayList<>() : mViewModel.getSectionEntriesFor(sno);
        return entries.isEmpty() ? null : entries.get(0);
    }

    /**
     * Questions are asked only once a member is picked.
     */
    @Override
    protected void determineCourseOfAction() {
        if (mViewModel.getCurrentMember() != null)
            super.determineCourseOfAction();
    }
}
