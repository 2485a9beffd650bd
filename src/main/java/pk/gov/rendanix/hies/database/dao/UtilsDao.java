/*
 * Runs lookups across the PCD_FO, S0Model, InformationModel and FormContext tables through a
 * shared FormRepository. It covers block code lists, household status, stored form contexts and a
 * numeric status for an enumeration block. Some calls go to the repository's FormDatabase
 * directly, while others take a Future and block on it with DatabaseUtils.getFutureValue.
 * determineBlockStatus ties the tables together by comparing a block's active S0Model households
 * with its active PCD_FO assignments.
 */
package pk.gov.rendanix.hies.database.dao;

import java.util.List;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.pojos.HouseholdStatus;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;

public class UtilsDao {
    FormRepository mRepository;

    public UtilsDao(FormRepository formRepository) {
        this.mRepository = formRepository;
    }

    public List<String> getBlockCodes() {
        // The || concatenation prefixes each distinct code with 'EB-', so this list holds labels
        // rather than raw codes. getSimpleBlockCodes returns the raw EBCode values.
        Future<List<String>> future = mRepository.selectColMultiAs(String.class,
                "SELECT DISTINCT 'EB-'||EBCode FROM " + PCD_FO.class.getSimpleName(), null);
        return DatabaseUtils.getFutureValue(future);
    }

    public List<String> getActiveBlockCodes() {
        // Same labels as getBlockCodes, limited to codes that have at least one status 1
        // assignment.
        Future<List<String>> future = mRepository.selectColMultiAs(String.class,
                "SELECT DISTINCT 'EB-'||EBCode FROM " + PCD_FO.class.getSimpleName() + " WHERE status=?",
                new String[]{String.valueOf(1)});
        return DatabaseUtils.getFutureValue(future);
    }

    public List<String> getSimpleBlockCodes() {
        Future<List<String>> future = mRepository.selectColMultiAs(String.class,
                "SELECT DISTINCT EBCode FROM " + PCD_FO.class.getSimpleName(), null);
        return DatabaseUtils.getFutureValue(future);
    }

    /**
     * Reads only InformationModel, so just one entry_status is filled in. The overload below fills
     * an initial and a final entry status from two tables.
     */
    public HouseholdStatus getHouseholdStatus(FormContext fContext) {
        String query = "SELECT aid, sid, form_status, entry_status FROM " +
                InformationModel.class.getSimpleName() + " WHERE pcode=? AND hhno=?";
        String[] args = new String[]{fContext.getPCode(), String.valueOf(fContext.getHHNo())};
        Future<HouseholdStatus> future = mRepository.selectRowAs(HouseholdStatus.class, query, args);
        return DatabaseUtils.getFutureValue(future);
    }

    public HouseholdStatus getHouseholdStatus(String pCode, Integer hhNo) {
        // S0Model drives this query. The LEFT JOIN keeps the household row even when no
        // InformationModel row exists, in which case final_entry_status is null. Only an S0Model
        // row with status 1 matches.
        String query = "SELECT " +
                "a.aid as `aid`, " +
                "a.sid as `sid`, " +
                "a.form_status as `form_status`, " +
                "a.entry_status as `initial_entry_status`, " +
                "b.entry_status as `final_entry_status`, " +
                "a.pcode as `pcode`, " +
                "a.hhno as `hhno` " +
                "FROM " + S0Model.class.getSimpleName() + " a " +
                "LEFT JOIN " + InformationModel.class.getSimpleName() + " b " +
                "ON a.pcode=b.pcode AND a.hhno=b.hhno " +
                "WHERE a.pcode=? AND a.hhno=? AND a.status=?";
        String[] args = new String[]{pCode, String.valueOf(hhNo), String.valueOf(1)};
        Future<HouseholdStatus> future = mRepository.selectRowAs(HouseholdStatus.class, query, args);
        return DatabaseUtils.getFutureValue(future);
    }

    /**
     * Both getFCS overloads run the same query and return only a stored context whose status is 1.
     */
    public FormContext getFCS(FormContext fContext) {
        FormDatabase appDatabase = mRepository.getDatabase();
        String query = "SELECT * FROM " + FormContext.class.getSimpleName()
                + " WHERE PCode=? and HHNo=? AND `status`=?";
        String[] args = new String[]{fContext.getPCode(), String.valueOf(fContext.getHHNo()), String.valueOf(1)};
        return appDatabase.selectRowBySQL(FormContext.class, query, args);
    }

    public FormContext getFCS(String pcode, int hhno) {
        FormDatabase appDatabase = mRepository.getDatabase();
        String query = "SELECT * FROM " + FormContext.class.getSimpleName()
                + " WHERE PCode=? and HHNo=? AND `status`=?";
        String[] args = new String[]{pcode, String.valueOf(hhno), String.valueOf(1)};
        return appDatabase.selectRowBySQL(FormContext.class, query, args);
    }

    public Long setFormContext(FormContext formContext) {
        // replaceOrThrow yields a Future of the row id; this waits for it and returns that id.
        return DatabaseUtils.getFutureValue(mRepository.replaceOrThrow(formContext));
    }

    public List<FormContext> getAllFCs() {
        Future<List<FormContext>> future = mRepository.selectRowMultiAs(FormContext.class,
                "SELECT * FROM " + FormContext.class.getSimpleName(), null);
        return DatabaseUtils.getFutureValue(future);
    }

    /**
     * Returns 0 when the block has no active S0Model households, and 1 when that count differs
     * from the active PCD_FO count. Otherwise it returns 3 if every household has a positive sid,
     * 2 if none does, and 4 if only some do. Example: 5 assignments and 5 households, 3 with sid
     * above 0, give 4.
     */
    public int determineBlockStatus(String ebCode) {
        FormDatabase appDatabase = mRepository.getDatabase();
        // List out all households of the given enumeration block
        String query = "SELECT * FROM " + S0Model.class.getSimpleName() + " WHERE `ebcode`=? AND `status`=?";
        String[] args = new String[]{ebCode, String.valueOf(1)};
        List<S0Model> households = appDatabase.selectRowsBySQL(S0Model.class, query, args);

        // Find total households of given enumeration block
        appDatabase = mRepository.getDatabase();
        query = "EBCode=? AND status=?";
        // The array passed to getCount holds the clause text first, then ebCode and the status
        // value 1.
        args = new String[]{query, ebCode, String.valueOf(1)};
        long total = appDatabase.getCount(PCD_FO.class, args);

        boolean insert = false;
        boolean missing = false;
        if (households != null && !households.isEmpty()) {
            // An int size is compared with the long total, so any mismatch, with more or fewer
            // households, leads to 1.
            if (households.size() == total) {
                for (S0Model s0 : households) {
                    // A null or non-positive sid counts as missing. One of each sets both flags,
                    // which gives status 4.
                    if (s0.sid != null && s0.sid > 0) insert = true;
                    else missing = true;
                }
                if (insert && !missing) return 3;
                else if (insert && missing) return 4;
                else return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }
}
