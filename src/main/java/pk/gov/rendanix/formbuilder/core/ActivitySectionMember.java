package pk.gov.rendanix.formbuilder.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.adapters.SpinnerMemberAdapter;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemRoster;

/**
 * A section asked once per eligible household member. The member is picked in the spinner of the
 * top container; picking one opens that member's saved entry, or a new one. A section with no
 * eligible member is passed over, as the Form Menu locks it.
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

    /**
     * Goes on with the first other member whose entry is not complete, picked in the spinner; once
     * every member's entry is complete, the next section opens.
     */
    @Override
    protected void goOn() {
        for (int i = 1; i < mAdapterSpinnerMembers.getCount(); i++) {
            SpinnerItemRoster item = mAdapterSpinnerMembers.getItem(i);
            if (!mViewModel.nseCurrentMemberId(item.getModel().sno) && !Objects.equals(item.getStatus(), 2)) {
                mSpinnerMembers.setSelection(i);
                return;
            }
        }
        super.goOn();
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
        else if (mViewModel.getHouseholdMembersFiltered().isEmpty())
            gotoNextSection();
    }
}
