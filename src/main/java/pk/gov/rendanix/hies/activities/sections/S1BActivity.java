/*
 * Runs section 1B, main occupation, for eligible household members. When the section has ended, it
 * keeps each member's section 11 records in step with the occupations reported. Both store hooks
 * call createSection11Entries before MemberSection stores the 1B model; the update hook does so
 * only when the updated model differs from the resumed one. createSection11Entries reads the
 * exported S1BModel and uses getS11Entries to find existing S11A/S11B rows for each occupation
 * type. It then creates, re-activates or deactivates them in A/B pairs.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import java.util.List;

import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.MemberSection;
import pk.gov.rendanix.hies.maps.S1BMap;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.qmanger.SectionManager;

public class S1BActivity extends MemberSection {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 1B - Employment And Income (Main Occupation)");
    }

    @Override protected MemberFilter getMemberFilter() {
        return new MemberFilter() {
            @Override public boolean filterCriteria(RosterSection member, ViewModelSection viewModel) {
                return isMemberEligible(member, viewModel);
            }
        };
    }
    public static boolean isMemberEligible(RosterSection member, ViewModelSection viewModel) {
        // A null member is never eligible. The cast requires roster entries to be S1AModel, or it
        // throws ClassCastException.
        if(member == null){return false;}
        S1AModel member1A = (S1AModel)member;
        // The member must have a completed roster entry (entry_status 2), status 1, s1aq10 equal
        // to 1 and an age of at least 10.
        return member1A.entry_status == 2 &&
               member.status == 1 &&
               member1A.s1aq10 == 1 &&
               member1A.getAge() >= 10;
    }
    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        return new S1BMap(questionnaireBuilder);
    }
    @Override protected LabelProvider constructLabelProvider() {
        return new LabelProvider(this, "1B", CustomApplication.getConfigurations().getLocale());
    }
    @Override protected QuestionnaireManager<S1BModel> constructQuestionnaireManager() {
        return new SectionManager<S1BModel>(this, S1BModel.class);
    }

    @Override public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Section 11 rows are written before super stores the 1B record.
        createSection11Entries();
        return super.extractStoreSectionModel(section_status);
    }

    @Override public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        SectionMemberModel model;
        // entry_status is set before the comparison, so it is part of what isSame compares against
        // the resumed model.
        model = (SectionMemberModel) mQuestionnaireManager.updatePrimaryModel();
        model.entry_status = section_status;
        if(!mViewModel.getResumeModel().isSame(model)){
            createSection11Entries();
        }
        return super.updateStoreSectionModel(section_status);
    }

    // creates, re-activates or deactivates the section 11 entries of the primary and secondary occupations
    private void createSection11Entries(){
        // Nothing happens unless the section has ended and more than one question has been built.
        if(getQuestionnaireManager().isSectionEnded() && mQuestionnaireManager.getQuestions().size() > 1){
            S1BModel thisRecord = (S1BModel)getQuestionnaireManager().exportPrimaryModel();
            // s1bq2 values 1 or 3 mark a primary occupation; null or any other code counts as
            // none.
            boolean primary_exists = thisRecord.s1bq2 != null && (thisRecord.s1bq2 == 1 || thisRecord.s1bq2 == 3);
            S11AModel primaryA = getS11Entries(S11AModel.class, 1);
            S11BModel primaryB = getS11Entries(S11BModel.class, 1);
            // The secondary occupation follows the same rule using s1bq91.
            boolean secondary_exists = thisRecord.s1bq91 != null && (thisRecord.s1bq91 == 1 || thisRecord.s1bq91 == 3);
            S11AModel secondaryA = getS11Entries(S11AModel.class, 2);
            S11BModel secondaryB = getS11Entries(S11BModel.class, 2);
            if(primary_exists){
                // A and B rows are always created together with the same ino and ocpType. The
                // branches below therefore expect a B row to exist whenever its A row does, and
                // use primaryB without a null check.
                if(primaryA == null){
                    primaryA = new S11AModel();
                    primaryB = new S11BModel();
                    primaryA.setFormContext(getFormContext());
                    primaryB.setFormContext(getFormContext());
                    // ino follows existing rows. If a secondary pair already exists, the new
                    // primary takes 2, otherwise 1.
                    if(secondaryA != null){
                        primaryA.ino = 2;
                        primaryB.ino = 2;
                    }
                    else {
                        primaryA.ino = 1;
                        primaryB.ino = 1;
                    }
                    primaryA.ocpType = 1;
                    primaryB.ocpType = 1;
                    primaryA.entry_status = 1;
                    primaryB.entry_status = 1;
                }
                else {
                    // Existing rows are only re-activated; their entry_status and ino stay as
                    // stored.
                    primaryA.status = 1;
                    primaryB.status = 1;
                }
            }
            else if(primaryA != null){
                // Rows for an occupation that is no longer reported are kept with status 0, not
                // deleted.
                primaryA.status = 0;
                primaryB.status = 0;
            }
            if(primaryA != null){
                // The primary pair is written before the secondary pair is worked out.
                getViewModel().getFormRepository().getDatabase().replaceOrThrow(primaryA);
                getViewModel().getFormRepository().getDatabase().replaceOrThrow(primaryB);
            }
            if(secondary_exists){
                if(secondaryA == null){
                    secondaryA = new S11AModel();
                    secondaryB = new S11BModel();
                    secondaryA.setFormContext(getFormContext());
                    secondaryB.setFormContext(getFormContext());
                    // This uses the primary ino, including one created above in this same call.
                    // With two new pairs the primary gets 1 and the secondary 2.
                    if(primaryA != null){
                        secondaryA.ino = primaryA.ino + 1;
                        secondaryB.ino = primaryB.ino + 1;
                    }
                    else {
                        secondaryA.ino = 1;
                        secondaryB.ino = 1;
                    }
                    secondaryA.ocpType = 2;
                    secondaryB.ocpType = 2;
                    secondaryA.entry_status = 1;
                    secondaryB.entry_status = 1;
                }
                else {
                    secondaryA.status = 1;
                    secondaryB.status = 1;
                }
            }
            else if(secondaryA != null){
                secondaryA.status = 0;
                secondaryB.status = 0;
            }

            if(secondaryA != null){
                getViewModel().getFormRepository().getDatabase().replaceOrThrow(secondaryA);
                getViewModel().getFormRepository().getDatabase().replaceOrThrow(secondaryB);
            }

        }
    }
    private <T extends SectionMemberIterativeModel> T getS11Entries(Class<T> model, int ocpType){
        // The table name is the model's simple class name, and the key is pcode, hhno, member id
        // (sno) and ocpType.
        String query = "SELECT * FROM `"+ model.getSimpleName() +"` WHERE `pcode`=? AND `hhno`=? AND `sno`=? AND `ocpType`=?";
        List<T> list = getViewModel().getFormRepository().getDatabase().selectRowsBySQL(model,
                query, new String[]{getFormContext().getPCode(), String.valueOf(getFormContext().getHHNo()),
                String.valueOf(getFormContext().getMemberID()), String.valueOf(ocpType) });
        // Only the first matching row is used; no match gives null.
        if(!list.isEmpty()){
            return list.get(0);
        }
        return null;
    }
}
