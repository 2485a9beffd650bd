/*
 * Reads PCD_FO assignment rows through a FormRepository given at construction, using the class's
 * simple name as the table name. Some methods query the repository's FormDatabase directly and
 * return at once. getAssignment and getAssignmentsCount instead take a Future from the repository
 * and block on it through DatabaseUtils.getFutureValue. Where a method filters on status, it binds
 * the value 1 as text.
 */
package pk.gov.rendanix.hies.database.dao;

import java.util.List;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.hies.database.FormRepository;
import pk.gov.rendanix.hies.models.PCD_FO;

public class AssignmentsDao {
    /**
     * The table name comes from the model class, so renaming PCD_FO changes the table that every
     * query here targets.
     */
    String table = PCD_FO.class.getSimpleName();
    FormRepository mRepository;

    public AssignmentsDao(FormRepository repository) {
        this.mRepository = repository;
    }

    public List<PCD_FO> getAssignmentsByBlockCode(String ebCode) {
        FormDatabase appDatabase = mRepository.getDatabase();
        // Only status 1 rows are returned, sorted by ascending HHNo. getAllAssignmentsByBlockCode
        // runs the same query without the status filter.
        String query = "SELECT * FROM " + table + " WHERE `EBCode` = ? AND `status` = ? ORDER BY `HHNo` ASC";
        String[] args = new String[]{ebCode, String.valueOf(1)};
        return appDatabase.selectRowsBySQL(PCD_FO.class, query, args);
    }

    public List<PCD_FO> getAllAssignmentsByBlockCode(String ebCode) {
        FormDatabase appDatabase = mRepository.getDatabase();
        String query = "SELECT * FROM " + table + " WHERE `EBCode` = ? ORDER BY `HHNo` ASC";
        String[] args = new String[]{ebCode};
        return appDatabase.selectRowsBySQL(PCD_FO.class, query, args);
    }

    public PCD_FO getAssignmentByBlockCode(String ebCode) {
        FormDatabase appDatabase = mRepository.getDatabase();
        // With LIMIT 1 and no ORDER BY, a block with several active assignments yields whichever
        // matching row the database returns first.
        String query = "SELECT * FROM " + table + " WHERE `EBCode`=? AND `status`=? LIMIT 1";
        String[] args = new String[]{ebCode, String.valueOf(1)};
        return appDatabase.selectRowBySQL(PCD_FO.class, query, args);
    }

    public PCD_FO getAssignment(FormContext fContext) {
        String query = "SELECT * FROM " + table + " WHERE `PCode`=? AND `HHNo`=?";
        // getHHNo() is dereferenced with toString, so a context without a household number fails
        // here before any query runs.
        String[] args = new String[]{fContext.getPCode(), fContext.getHHNo().toString()};
        return DatabaseUtils.getFutureValue(mRepository.selectRowAs(PCD_FO.class, query, args));
    }

    public Integer getAssignmentsCount() {
        // The single count column is read back as an Integer and counts only status 1 rows.
        String query = "SELECT COUNT(*) as count FROM `" + table + "` WHERE `status`= ?";
        String[] args = new String[]{String.valueOf(1)};
        return DatabaseUtils.getFutureValue(mRepository.selectColAs(Integer.class, query, args));
    }

    public List<PCD_FO> getActiveAssignments() {
        FormDatabase appDatabase = mRepository.getDatabase();
        String query = "SELECT * FROM " + table + " WHERE `status` = ?";
        String[] args = new String[]{String.valueOf(1)};
        return appDatabase.selectRowsBySQL(PCD_FO.class, query, args);
    }

    public List<PCD_FO> getAllAssignments() {
        // Unlike the other methods, no filter is applied, so rows of every status and block are
        // returned.
        return mRepository.getDatabase().selectRows(PCD_FO.class);
    }
}
