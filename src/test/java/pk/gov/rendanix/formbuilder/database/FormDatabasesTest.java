/*
 * Robolectric tests of the two databases: the shared main database of logins and the survey
 * database built for one login and manifest. The first test checks the main database's name and
 * clears its login table, because the repository instance outlives a single test. It then stores
 * two logins for the same user, logs out, and expects one row holding the later block with expiry
 * 0. The second test builds the manifest as a dynamic proxy, checks the survey database's file
 * name and schema version, and checks that replacing FormContext rows keeps one per household.
 */
package pk.gov.rendanix.formbuilder.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S1AModel;

@RunWith(RobolectricTestRunner.class)
public class FormDatabasesTest {

    /**
     * Builds the same user's login on every call, with only selectedBlock varying, so a second
     * login replaces the first instead of adding a row.
     */
    private static LoginPayload login(String selectedBlock) {
        LoginPayload payload = new LoginPayload("u1", "User One", "Enumerator", 2, 999L, "token", 30001, 1);
        payload.selectedBlock = selectedBlock;
        return payload;
    }

    @Test
    public void mainDatabaseKeepsOneLoginPerUserAndLogoutExpiresIt() {
        FormBuilderRepository repository = FormBuilderRepository.getInstance(RuntimeEnvironment.getApplication());
        // 52 plus the @Table versions of the five models: 1 + 1 + 1 + 3 + 1
        assertEquals("Main.db_v59", repository.getDatabase().getDatabaseName());
        // the main database stays open across the tests of the run, with their logins in it
        repository.getDatabase().getWritableDatabase().delete(LoginPayload.class.getSimpleName(), null, null);

        repository.getLoginDao().setLoginPayload(login("EB-1"));
        // Same user as the previous line, so the stored row now carries EB-2, as the count of 1
        // below shows.
        repository.getLoginDao().setLoginPayload(login("EB-2"));
        // Logging out keeps the row and sets its expiry to 0.
        repository.getLoginDao().logout();

        List<LoginPayload> stored = repository.getDatabase().selectRows(LoginPayload.class);
        assertEquals(1, stored.size());
        assertEquals("EB-2", stored.get(0).selectedBlock);
        assertEquals(0L, stored.get(0).expiry);
    }

    @Test
    public void surveyDatabaseIsTheUsersAndKeepsOneFormContextPerHousehold() {
        Application app = RuntimeEnvironment.getApplication();
        // The proxy answers getVersion with 300 and every other method call with the class array
        // of PCD_FO, S1AModel and FormContext.
        IMetaManifest manifest = (IMetaManifest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMetaManifest.class}, (proxy, method, args) ->
                        method.getName().equals("getVersion") ? 300 : new Class<?>[]{PCD_FO.class, S1AModel.class, FormContext.class});
        FormDatabase db = FormDatabase.getInstance(app, login(null), manifest);
        // The expected name carries the u1 and the 2 given to the login, plus the 300 the proxy
        // returns as the version.
        assertEquals("u1_2_v300.db", db.getDatabaseName());

        // The first two rows share PCode P1 and household 3, so the second replaces the first and
        // section 5 remains. The third row is household 4 and adds a row, which gives the count of
        // 2 below.
        db.replaceOrThrow(new FormContext("P1", 3, 2));
        db.replaceOrThrow(new FormContext("P1", 3, 5));
        db.replaceOrThrow(new FormContext("P1", 4, 1));
        // the query of UtilsDao.getFCS
        FormContext fcs = db.selectRowBySQL(FormContext.class,
                "SELECT * FROM FormContext WHERE PCode=? and HHNo=? AND `status`=?", new String[]{"P1", "3", "1"});
        assertEquals(Integer.valueOf(5), fcs.getSection());
        assertEquals(2, db.getCount(FormContext.class));
        // The stored schema version is 352, not the 300 in the file name.
        assertEquals(db.getReadableDatabase().getVersion(), 352);
    }
}
