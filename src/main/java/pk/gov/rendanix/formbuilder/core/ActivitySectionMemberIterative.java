/*
 * Handles a section that one household member may fill several times, each fill told apart by the
 * member's sno and its ino in the form context. loadTopContainer fills a member spinner and an
 * iteration spinner and wires their listeners. Picking a member, or "New Iteration", goes through
 * repeatSection: it clears the iteration, lets findResumeModel number a new one, refills both
 * spinners and rebuilds the questionnaire. Picking a saved iteration resumes that entry instead.
 * Questions are asked only while a member is picked, and with no eligible member the next section
 * opens.
 */
package pk.gov.rendanix.formbuilder.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.adapters.SpinnerMemberIterativeAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMemberIterative;

/**
 * A section asked any number of times per eligible member. The top container holds a member
 * spinner and a spinner of the member's saved iterations; a new iteration takes the next
 * iteration number. A section with no eligible member is passed over, as the Form Menu locks it.
 */
public abstract class ActivitySectionMemberIterative extends ActivitySection {

    /**
     * Both adapters put a placeholder item at position 0, so spinner position i matches list index
     * i - 1.
     */
    protected Spinner mSpinnerMembers;
    protected SpinnerMemberIterativeAdapter<SpinnerItemMemberIterative> mAdapterSpinnerMembers;
    private Spinner mSpinnerIterations;
    private SpinnerMemberIterativeAdapter<SpinnerItemMemberIterative> mAdapterSpinnerIterations;

    /**
     * Labels the saved iterations in the iteration spinner.
     */
    public abstract SpinnerItemMember.LabelMaker getLabelMakerSpinnerIterations();

    @Override
    protected void loadTopContainer() {
        ViewGroup toolbox = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbox_form_iterative_member_section_filter_spi_3x, findViewById(R.id.container_toolbox));
        loadTopContainerSectionInfo(toolbox);
        mAdapterSpinnerMembers = new SpinnerMemberIterativeAdapter<>(this, new ArrayList<>(), mViewModel);
        mAdapterSpinnerIterations = new SpinnerMemberIterativeAdapter<>(this, new ArrayList<>(), mViewModel);
        mSpinnerMembers = toolbox.findViewById(R.id.spi_1);
        mSpinnerIterations = toolbox.findViewById(R.id.spi_2);
        mSpinnerMembers.setAdapter(mAdapterSpinnerMembers);
        mSpinnerIterations.setAdapter(mAdapterSpinnerIterations);
        refreshTopContainerSpinner();
        // indexOf gives -1 when no member is current, and the +1 then selects the placeholder; the
        // third filtered member (index 2) selects position 3.
        mSpinnerMembers.setSelection(mViewModel.getHouseholdMembersFiltered().indexOf(mViewModel.getCurrentMember()) + 1);
        // Selects the resumed entry's index among the member's entries plus one; a new iteration
        // has no resume model and so selects "New Iteration".
        mSpinnerIterations.setSelection(mViewModel.getSectionEntriesFor(currentSNo()).indexOf(mViewModel.getResumeModel()) + 1);

        mSpinnerMembers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the placeholder, clears the member with a null sno.
                Integer sno = position == 0 ? null : mAdapterSpinnerMembers.getItem(position).getModel().sno;
                // Picking the member who is already current returns at once, so a repeated report
                // of the same selection does not rebuild the questionnaire.
                if (mViewModel.nseCurrentMemberId(sno))
                    return;
                // The sno is set before repeatSection, which looks up the current member's
                // entries.
                mViewModel.getFormContext().setSNo(sno);
                repeatSection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mSpinnerIterations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SectionMemberIterativeModel entry = position == 0 ? null : mAdapterSpinnerIterations.getItem(position).getModel();
                // This compares references, so picking the resumed entry again, or "New Iteration"
                // while a new iteration is open (both null), changes nothing.
                if (entry == mViewModel.getResumeModel())
                    return;
                if (entry == null) {
                    repeatSection();
                } else {
                    // Keeps the context's iteration equal to the entry's ino, the two values
                    // findResumeModel compares.
                    mViewModel.getFormContext().setINo(entry.ino);
                    mViewModel.setResumeModel(entry);
                    loadQuestionnaire();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Starts a new iteration of the current member.
     */
    public void repeatSection() {
        // With the iteration cleared, findResumeModel passes over saved entries unless one has a
        // null ino, and numbers a new iteration.
        mViewModel.getFormContext().setINo(null);
        mViewModel.setResumeModel(findResumeModel());
        // The spinners are refilled and reset to "New Iteration" before the questionnaire is
        // rebuilt for the new iteration.
        refreshTopContainerSpinner();
        mSpinnerIterations.setSelection(0);
        loadQuestionnaire();
    }

    /**
     * Lists the eligible members with the status of their last entry, and the current member's
     * iterations.
     */
    @Override
    protected void refreshTopContainerSpinner() {
        mAdapterSpinnerMembers.clear();
        mAdapterSpinnerMembers.add(new SpinnerItemMemberIterative("Select Member"));
        for (RosterSection member : mViewModel.getHouseholdMembersFiltered()) {
            SectionMemberIterativeModel row = new SectionMemberIterativeModel();
            row.sno = member.sno;
            List<SectionModel> entries = mViewModel.getSectionEntriesFor(member.sno);
            // A member shows the status of its last entry, so entries with statuses [2, 1] show 1.
            mAdapterSpinnerMembers.add(new SpinnerItemMemberIterative(row, getDefaultLabelMakerForItemSpinnerRoster(),
                    entries.isEmpty() ? null : entries.get(entries.size() - 1).entry_status));
        }
        mAdapterSpinnerIterations.clear();
        mAdapterSpinnerIterations.add(new SpinnerItemMemberIterative("New Iteration"));
        // Every entry of this section is cast to SectionMemberIterativeModel for the iteration
        // spinner.
        for (SectionModel entry : mViewModel.getSectionEntriesFor(currentSNo()))
            mAdapterSpinnerIterations.add(new SpinnerItemMemberIterative((SectionMemberIterativeModel) entry, getLabelMakerSpinnerIterations()));
    }

    /**
     * The current member's entry of the context's iteration; without an iteration, a new one is
     * numbered.
     */
    @Override
    protected SectionModel findResumeModel() {
        for (SectionModel entry : mViewModel.getSectionEntriesFor(currentSNo())) {
            // A null iteration number matches only an entry whose ino is also null.
            if (Objects.equals(((SectionMemberIterativeModel) entry).ino, mViewModel.getFormContext().getIterationNumber()))
                return entry;
        }
        // With no iteration chosen and a member picked, the new iteration takes the maximum plus
        // one (a maximum of 3 gives 4). The method still returns null, so saving stores a new
        // entry.
        if (mViewModel.getFormContext().getIterationNumber() == null && mViewModel.getCurrentMemberID() != null)
            mViewModel.getFormContext().setINo(mViewModel.getMaxIterationNumber() + 1);
        return null;
    }

    @Override
    protected void determineCourseOfAction() {
        // Questions wait for a picked member. Only an empty filtered member list skips to the next
        // section; when members exist but none is picked, nothing is asked.
        if (mViewModel.getCurrentMember() != null)
            super.determineCourseOfAction();
        else if (mViewModel.getHouseholdMembersFiltered().isEmpty())
            gotoNextSection();
    }

    /**
     * The item codes (the first extra) of the items of the shown questions with these indexes.
     */
    protected List<Integer> getItemCodes(String... questionIndexes) {
        // Codes follow the order of the indexes, then each question's askables; for ("q1", "q2")
        // with two and one items the list has three codes. Every askable is cast to GroupInput.
        List<Integer> codes = new ArrayList<>();
        for (String index : questionIndexes)
            for (Askable ab : mQuestionnaireManager.getQuestion(index).getAdapter().getAskables())
                codes.add(((GroupInput) ab).getExtra(0).toInt());
        return codes;
    }

    private int currentSNo() {
        // The result is an int, so a missing member maps to -1, and the ternary unboxes the id
        // only when it is non-null.
        return mViewModel.getCurrentMemberID() == null ? -1 : mViewModel.getCurrentMemberID();
    }
}
