/*
 * Base activity for sections that repeat once per eligible household member. On creation it copies
 * the members that pass the subclass's filter from the household roster into the view model's
 * filtered list, then loads the top container. Saving uses extractStoreSectionModel for a new
 * entry and updateStoreSectionModel for a resumed one. Both check question states first and skip
 * the write when the section has no real questions. After a successful write, each copies the
 * model's sno and ino into the shared form context and persists it. The small helpers convert
 * between nullable values and ValueStore so subclasses can map answers to model fields.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.ActivitySectionMemberIterative;
import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.DateFormatter;

public abstract class MemberSectionIterative extends ActivitySectionMemberIterative {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filtered list is filled before the top container is built.
        filterEligibleMembers(getMemberFilter());
        loadTopContainer();
    }

    protected abstract MemberSection.MemberFilter getMemberFilter();

    /**
     * Members are appended in roster order; the filtered list is not cleared here, so it keeps
     * whatever it already held.
     */
    protected void filterEligibleMembers(MemberSection.MemberFilter filterClass) {
        for(RosterSection member : mViewModel.getHouseholdMembers()){
            if(filterClass.filterCriteria(member,
                    getViewModel()
            )) {
                mViewModel.getHouseholdMembersFiltered().add(member);
            }
        }
    }

    @Override
    protected IErrorStatementProvider constructErrorStatementProvider() {
        return ErrorStatements.getInstance();
    }

    @Override
    protected IMetaManifest constructMetaManifest() {
        return MetaManifest.getInstance();
    }

    @Override
    protected ViewModelSection constructViewModel() {
        return new ViewModelProvider(this).get(SectionViewModel.class);
    }

    @Override
    protected void specifyLabelPlaceholders() {
        RosterSection member = this.mViewModel.getCurrentMember();
        // With no current member the "name" placeholder is not added.
        if(member!=null) {
            mLabelProvider.addPlaceholder("name", member.getName());
        }
    }

    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // A question in an unverified state aborts the save with an exception rather than a false
        // result.
        if(!mNavigationToolkit.verifyQuestionsStatuses()){
            throw new InvalidQuestionStateException();
        } else {
            // Nothing is stored but true is returned when there are no questions, or when the
            // section is not ended and only one question is left, as in a filtered questionnaire.
            if(mNavigationToolkit.getQuestionsOnlyCount()==0
                    ||
                    (/*The second check is for filtered questionnaires when only one question was filtered in else case*/
                            !mQuestionnaireManager.isSectionEnded() && mNavigationToolkit.getQuestionsOnlyCount()==1)
            ){
                return true;
            }
        }
        SectionMemberIterativeModel model = (SectionMemberIterativeModel) mQuestionnaireManager.exportPrimaryModel();
        model.entry_status = section_status;
        long insertID = this.mViewModel.insertSection(model);
        // insertSection returns -1 on failure; in that case the form context is left untouched.
        if(insertID!=-1){
            this.mViewModel.getFormContext().setSNo(model.sno);
            this.mViewModel.getFormContext().setINo(model.ino);
            long fcinsert = this.mViewModel.persistFormContext();
            // A failure to persist the form context only shows a toast and does not change the
            // method's result.
            if(fcinsert==-1){
                mUXToolkit.showToast("Failed to persist form context!");
            }
        }
        return insertID != -1;
    }

    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        if(!mNavigationToolkit.verifyQuestionsStatuses()){
            throw new InvalidQuestionStateException();
        } else {
            if(mNavigationToolkit.getQuestionsOnlyCount()==0
                    ||
                    (/*The second check is for filtered questionnaires when only one question was filtered in else case*/
                            !mQuestionnaireManager.isSectionEnded() && mNavigationToolkit.getQuestionsOnlyCount()==1)
            ){
                return true;
            }
        }
        SectionMemberIterativeModel model = (SectionMemberIterativeModel) mQuestionnaireManager.updatePrimaryModel();
        model.entry_status = section_status;

        Integer updateStatus;
        // The repository is written only when the model differs from the one loaded for resume; an
        // unchanged model counts as status 1.
        if(!mViewModel.getResumeModel().isSame(model)){
            Future<Integer> future = mViewModel.getFormRepository().update(model);
            updateStatus  = DatabaseUtils.getFutureValue(future);
            // A missing future result is treated as failure (-1).
            if(updateStatus==null) {
                updateStatus=-1;
            }
        } else {
            updateStatus=1;
        }

        // A status of 0 skips this bookkeeping, yet the method still returns true, because only -1
        // counts as failure.
        if(updateStatus>0){
            List<SectionModel> entries = mViewModel.getSectionEntries();
            // The cached entry with the same aid is replaced in place, so its position is kept;
            // only the first match is swapped.
            for(int i=0;i<entries.size();i++) {
                if(entries.get(i).aid.longValue()==model.aid.longValue()){
                    entries.remove(i);
                    entries.add(i, model);
                    break;
                }
            }
            this.mViewModel.getFormContext().setSNo(model.sno);
            this.mViewModel.getFormContext().setINo(model.ino);
            long fcinsert = this.mViewModel.persistFormContext();
            if(fcinsert==-1){
                mUXToolkit.showToast("Failed to persist form context!");
            }
            // Clearing the resume model and the ino means the next entry is treated as fresh.
            mViewModel.setResumeModel(null);
            this.mViewModel.getFormContext().setINo(null);
        }
        return updateStatus != -1;
    }

    protected Integer intOrNull(ValueStore valueStore){
        return valueStore==null?null:valueStore.toInt();
    }

    protected ValueStore valueStoreOrNull(Integer value){
        return value==null?null:new ValueStore(value);
    }
    protected ValueStore valueStoreOrNull(String value){
        return value==null?null:new ValueStore(value);
    }
    protected ValueStore valueStoreOrNull(Double value){
        return value==null?null:new ValueStore(value);
    }

    /**
     * An index past the end of the array gives null instead of throwing, for answer arrays shorter
     * than expected.
     */
    protected ValueStore valueStoreOrNull(ValueStore[] abAnswers, int i) {
        return i< abAnswers.length? abAnswers[i] : null;
    }

    protected Integer intOrNull(ValueStore[] abAnswers, int i) {
        return valueStoreOrNull(abAnswers, i)!=null?abAnswers[i].toInt():null;
    }

    @Override
    public String getApplicationVersion() {
        // The "(-)" marker in the version string is replaced by the current year in parentheses,
        // read from DateFormatter.calendar.
        return this.getString(pk.gov.rendanix.hies.R.string.app_version)
                .replace("(-)", "("+DateFormatter.calendar.get(Calendar
                                                              .YEAR)+")");
    }
}
