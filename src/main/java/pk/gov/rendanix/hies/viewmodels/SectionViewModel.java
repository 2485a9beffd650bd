/*
 * Backs the form engine's section screens with this survey's FormRepository. The repository is
 * fetched once per instance from a field initializer, which runs after the super constructor, so
 * getApplication() is already set. Roster rows are inserted through the repository's household
 * member DAO. The assignment is looked up by the current form context. The form context is saved
 * through the utils DAO.
 */
package pk.gov.rendanix.hies.viewmodels;

import android.app.Application;

import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.database.dao.HouseholdMemberDao;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S1AModel;

public class SectionViewModel extends ViewModelSection {
    FormRepository mFormRepository = FormRepository.getInstance(getApplication());

    public SectionViewModel(Application application) {
        super(application);
    }

    @Override
    public HouseholdMemberDao<S1AModel> getRosterDao() {
        return mFormRepository.getHouseholdMemberDao();
    }

    @Override
    public PCD_FO getAssignment() {
        // Without a form context there is nothing to look up by, so null is returned.
        if (getFormContext() != null)
            return getFormRepository().getAssignmentDao().getAssignment(getFormContext());
        else
            return null;
    }

    @Override
    public long insertSection(RosterSection section) {
        // Gender 1 or 3 continues from the highest serial. For others, a first member (getMaxSNo()
        // returning 0, giving 1) becomes 51, and later ones continue from there (max 51 gives 52).
        if(mLoginPayload.gender == 1 || mLoginPayload.gender == 3) {
            section.sno = getMaxSNo() + 1;
        } else {
            // Other genders start serial numbering at 51
            section.sno = getMaxSNo() + 1;
            if (section.sno == 1) {
                section.sno = 51;
            }
        }

        // The cast requires the section to be an S1AModel.
        long newRosterId = getRosterDao().insert((S1AModel) section);
        section.aid = newRosterId;

        // -1 marks a failed insert, which is still returned and stored in aid but kept out of the
        // in-memory member and entry lists.
        if(newRosterId != -1) {
            getHouseholdMembers().add(section);
            getSectionEntries().add(section);

        }
        return newRosterId;
    }

    @Override
    public long persistFormContext() {
        return mFormRepository.getUtilsDao().setFormContext(mFormContext);
    }

    @Override
    public FormRepository getFormRepository() {
        return mFormRepository;
    }
}
