/*
 * Checks, on an in-memory database created for each test, how the helper turns an annotated model
 * class into a table and moves rows in and out of it. The Item schema shows how each annotation
 * acts on columns and stored values, and Odd's Date field must be refused. The other tests cover
 * insert filling the aid, replace keyed on the unique columns taken together, update by aid, and
 * selects with parameters, counts and rows mapped by a named field.
 */
package pk.gov.rendanix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.annotations.Default;
import pk.gov.rendanix.database.annotations.NotNull;
import pk.gov.rendanix.database.annotations.SqlExclude;
import pk.gov.rendanix.database.annotations.Unique;
import pk.gov.rendanix.database.exceptions.UnsupportedDataType;
import pk.gov.rendanix.formbuilder.models.Table;

@RunWith(RobolectricTestRunner.class)
public class ModelBasedDatabaseHelperTest {

    /**
     * Fixture model: the test expects the table to start with four columns, aid, sid, ts_created
     * and ts_updated, ahead of these fields.
     */
    public static class Item extends Table {
        @NotNull @Unique public String code;
        @Unique public Integer hhno;
        @Default("1") public Integer status;
        public Double amount;
        @SqlExclude public String note;
    }

    /**
     * Holds a field type the helper has no column type for, so createTable on it throws
     * UnsupportedDataType.
     */
    public static class Odd {
        public java.util.Date when;
    }

    private ModelBasedDatabaseHelper db;

    @Before
    public void open() {
        // A null name makes SQLiteOpenHelper open an in-memory database, so every test starts from
        // an empty table; onCreate builds it on first access.
        db = new ModelBasedDatabaseHelper(RuntimeEnvironment.getApplication(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                try {
                    createTable(Item.class, d);
                } catch (UnsupportedDataType e) {
                    // onCreate cannot throw checked exceptions, so a schema failure comes up as a
                    // RuntimeException on first database access.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        };
    }

    @After
    public void close() {
        db.close();
    }

    private static Item item(String code, Integer hhno, Double amount) {
        Item item = new Item();
        item.code = code;
        item.hhno = hhno;
        item.amount = amount;
        // Set on every item so the tests can show that SqlExclude keeps it out of the table.
        item.note = "not stored";
        return item;
    }

    @Test
    public void tableFollowsTheAnnotations() {
        List<String> columns = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery("PRAGMA table_info(`Item`)", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        // The base columns come first, then the fields in declaration order; note is absent.
        assertEquals(Arrays.asList("aid", "sid", "ts_created", "ts_updated", "code", "hhno", "status", "amount"), columns);

        // A null code breaks NotNull, and insert reports the failure as -1 instead of throwing.
        assertEquals(-1, db.insert(item(null, 1, 2.0)));
        db.insert(item("a", 1, 2.0));
        Item stored = db.selectRow(Item.class, "`code`=?", new String[]{"a"});
        // status was never set on the item, so this 1 comes from the Default annotation.
        assertEquals(Integer.valueOf(1), stored.status);
        assertNull(stored.note);

        assertThrows(UnsupportedDataType.class, () -> db.createTable(Odd.class, db.getWritableDatabase()));
    }

    @Test
    public void insertGivesTheAidAndReplaceKeepsOneRowPerUniqueKey() {
        Item first = item("a", 1, 2.0);
        long aid = db.insert(first);
        // insert writes the new row id back into the model's aid as well as returning it.
        assertEquals(Long.valueOf(aid), first.aid);

        // Same code and hhno as the first row, so that row is replaced and one row with amount 5.0
        // remains.
        db.replace(item("a", 1, 5.0));
        List<Item> rows = db.selectRows(Item.class);
        assertEquals(1, rows.size());
        assertEquals(5.0, rows.get(0).amount, 0);

        // the unique key is the pair (code, hhno)
        db.replace(item("a", 2, 1.0));
        assertEquals(2, db.getCount(Item.class));
    }

    @Test
    public void updateWritesEveryColumnOfTheRowWithTheAid() {
        Item row = item("a", 1, 2.0);
        db.insert(row);
        db.insert(item("b", 1, 3.0));
        row.amount = null;
        row.status = 0;

        // Only the row with this aid is written, and nulls are written too, so amount is cleared
        // and status becomes 0.
        assertEquals(1, db.update(row));
        Item stored = db.selectRow(Item.class, "`aid`=?", new String[]{String.valueOf(row.aid)});
        assertNull(stored.amount);
        assertEquals(Integer.valueOf(0), stored.status);
        // The other row keeps its amount.
        assertEquals(3.0, db.selectRow(Item.class, "`code`=?", new String[]{"b"}).amount, 0);
    }

    @Test
    public void selectsTakeParametersAndMapRowsByAField() throws Exception {
        db.insert(item("a", 1, 1.0));
        db.insert(item("b", 1, 2.0));
        db.insert(item("c", 2, 3.0));

        // Two of the three rows have hhno 1, and DESC on code puts b first.
        List<Item> rows = db.selectRowsBySQL(Item.class, "SELECT * FROM `Item` WHERE `hhno`=? ORDER BY `code` DESC", new String[]{"1"});
        assertEquals("b", rows.get(0).code);
        assertEquals(2, rows.size());
        assertEquals(2, db.getCount(Item.class, "`hhno`=?", "1"));

        Map<Object, Item> byCode = db.selectRowsMappedBySQL("code", Item.class, "SELECT * FROM `Item` WHERE `hhno`=?", new String[]{"1"});
        assertEquals(2, byCode.size());
        assertEquals(2.0, byCode.get("b").amount, 0);
        // A field the model lacks fails with NoSuchFieldException instead of giving an empty map.
        assertThrows(NoSuchFieldException.class, () -> db.selectRowsMapped("missing", Item.class, null, null));
    }
}
