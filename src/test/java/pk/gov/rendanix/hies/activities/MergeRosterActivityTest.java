/*
 * Robolectric tests of the roster merge screen, along with UI helpers that
 * MergeBalanceSheetActivityTest also imports. The male enumerator shares his completed members in
 * QR codes, MEMBER_COUNT_PER_QR members to a code. The female enumerator imports them into
 * __S1AModel rows. She then resolves heads and parents in numbered steps and shares one compact
 * code back, which the male scans to update his roster. Either side can also type the
 * relationships by hand. Every helper that clicks idles the main looper, so that posted work and
 * dialogs are in place before the next check.
 */
package pk.gov.rendanix.hies.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.assertOpens;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.db;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.inputs;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.next;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.press;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.intentFor;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.login;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.open;
import static pk.gov.rendanix.hies.activities.FormMenuActivityTest.rows;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.grouped.GroupInputSPI;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.__S1AModel;

@RunWith(RobolectricTestRunner.class)
public class MergeRosterActivityTest {

    /** A completed roster member born on 1 January of the given year. */
    static S1AModel member(PCD_FO hh, int sno, String name, int relation, int gender, int born, int marital) {
        // The age passed on is the current year minus the birth year. The date fields are then set
        // to 1 January of that year, and s1aq8 and s1aq9 are set to 99 before the row is stored
        // again.
        S1AModel m = FormMenuActivityTest.member(hh, sno, name, relation, gender, Calendar.getInstance().get(Calendar.YEAR) - born, marital);
        m.s1aq52a = m.s1aq52b = 1;
        m.s1aq52c = born;
        m.s1aq8 = m.s1aq9 = 99;
        db().replace(m);
        return m;
    }

    static MergeRosterActivity merge(PCD_FO hh) {
        return open(MergeRosterActivity.class, intentFor(MergeRosterActivity.class, hh));
    }

    /** Taps a button of a shown question by its label. */
    static void tap(ActivitySection screen, String label) {
        // Searches every shown question for the first askable whose index equals the label
        // exactly, clicks it and stops.
        for (Question q : screen.getQuestionnaireManager().getQuestions())
            for (Askable a : q.getAdapter().getAskables())
                if (a.getIndex().equals(label)) {
                    a.getView().performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
        // Reached only when no askable matched, so the test fails with the label.
        fail("no button " + label);
    }

    /** The texts of the QR codes the open dialog shows, read back from their images. */
    static List<String> codes() throws Exception {
        // Reads the newest dialog. Each child of container_img_qr holds an ImageView img whose
        // bitmap is decoded with ZXing, so the list follows the order of the children.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup container = dialog.findViewById(R.id.container_img_qr);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) container.getChildAt(i).findViewById(R.id.img)).getDrawable()).getBitmap();
            // The pixel buffer needs width x height entries to hold the whole bitmap in ARGB ints
            // for RGBLuminanceSource.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            texts.add(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
        }
        return texts;
    }

    /**
     * Returns the caption text under the code at the given zero-based position in the newest
     * dialog.
     */
    static String caption(int code) {
        ViewGroup container = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.container_img_qr);
        return ((TextView) container.getChildAt(code).findViewById(R.id.tv)).getText().toString();
    }

    /** Taps a scan button, returns the scanner's result (the text read, or null when cancelled) and gives the alert's title. */
    static String scan(ActivitySection screen, String button, String text) {
        // The scan button must have started CaptureActivity for a result, and the test replies to
        // that intent as the scanner would.
        tap(screen, button);
        Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Intent result = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // A null text answers with RESULT_CANCELED and any other text with RESULT_OK. Both carry
        // the text in SCAN_RESULT with format QR_CODE.
        shadowOf(screen).receiveResult(scanner, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** Types values into text fields: position, text, position, text... */
    static void type(List<View> fields, Object... positionsAndTexts) {
        // Arguments are read in pairs, so an odd count fails with an index error on the last
        // position; each position must be an Integer and each text a String.
        for (int i = 0; i < positionsAndTexts.length; i += 2)
            ((EditText) fields.get((Integer) positionsAndTexts[i])).setText((String) positionsAndTexts[i + 1]);
    }

    /** The shown question whose label starts with the given words. */
    static Question question(ActivitySection screen, String label) {
        // Matches by prefix, so "Step 2" finds the first question whose index starts with those
        // words.
        for (Question q : screen.getQuestionnaireManager().getQuestions())
            if (q.getIndex().startsWith(label))
                return q;
        fail("question " + label + " not shown");
        // Never reached, because fail throws; it only satisfies the return type.
        return null;
    }

    /** Confirms a shown question as the enumerator does; gives the message refusing it, null when accepted. */
    static String confirm(ActivitySection screen, String label) {
        // A refusal is detected only as a new dialog. If the newest dialog is the same object
        // after the click, the answer counts as accepted.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        question(screen, label).getContainer().getView().findViewById(pk.gov.rendanix.formbuilder.R.id.btn_ask_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == before ? null : shadowOf(alert).getMessage().toString();
    }

    /** The male enumerator's roster: the head, his wife's place left to the female roster, and two sons. */
    static MergeRosterActivity maleRoster(PCD_FO hh) {
        member(hh, 1, "Aslam", 1, 1, 1980, 2);
        member(hh, 2, "Bilal", 3, 1, 2005, 1);
        member(hh, 3, "Kamal", 3, 1, 2010, 1);
        // With two members per code, the three members are split across two codes.
        CustomApplication.updateConfigurations(conf -> conf.MEMBER_COUNT_PER_QR = 2);
        return merge(hh);
    }

    /** The codes the male enumerator's screen shows for his roster. */
    static List<String> maleCodes() throws Exception {
        tap(maleRoster(login(1)), "Share via QR Code");
        return codes();
    }

    @Test
    public void maleSharesCompletedMembersInCodesOfMemberCountPerQr() throws Exception {
        List<String> codes = maleCodes();
        assertEquals(2, codes.size());
        // The second member is expected to have the next aid, so the two rows must have been
        // stored one after the other.
        long aid = rows(S1AModel.class).get(0).aid;
        // The first code is the "P100001|1" header line followed by one line for each of the first
        // two members.
        assertEquals("P100001|1\n" + aid + "|1|Aslam|1|1|1|1|1980|2|99\n" + (aid + 1) + "|2|Bilal|3|1|1|1|2005|1|99\n", codes.get(0));
        // The caption of the second code, for 3 members at 2 per code.
        assertEquals("2 / 2 ( 3 )", caption(1));
    }

    @Test
    public void femaleImportsTheMaleRosterOfHerHouseholdOnly() throws Exception {
        List<String> codes = maleCodes();
        // The female household shares PCode P100001 and HHNo 1 with the male one, so the header of
        // his code matches.
        MergeRosterActivity screen = merge(login(2));
        String receive = "Receive via QR Code";
        assertEquals("Scan Cancelled", scan(screen, receive, null));
        // A different HHNo in the header gives "Incorrect Form", a malformed member line gives
        // "Invalid QR Code", and a header with no members gives "Shallow QR Code".
        assertEquals("Incorrect Form", scan(screen, receive, codes.get(0).replace("P100001|1", "P100001|2")));
        assertEquals("Invalid QR Code", scan(screen, receive, "P100001|1\n1|x"));
        assertEquals("Shallow QR Code", scan(screen, receive, "P100001|1\n"));
        // None of the refused scans may leave imported rows behind.
        assertEquals(0, rows(__S1AModel.class).size());

        assertEquals("Data Imported Successfully", scan(screen, receive, codes.get(0)));
        assertEquals("Data Imported Successfully", scan(screen, receive, codes.get(1)));
        // Scanning the first code again adds nothing and says so.
        assertEquals("No New/Updated Member Data", scan(screen, receive, codes.get(0)));
        List<__S1AModel> imported = rows(__S1AModel.class);
        assertEquals(3, imported.size());
        assertEquals("Aslam", imported.get(0).s1aq1);
        // The imported age is derived from the birth year, here the current year minus 1980.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1980, (int) imported.get(0).s1aq51);
        assertEquals(3, (int) imported.get(2).sno);
    }

    /**
     * The female enumerator imports the male roster, where she entered herself as a second head, makes herself the
     * head's spouse and the mother of his sons, and shares the male members back.
     */
    static List<String> femaleSharesBack() throws Exception {
        List<String> male = maleCodes();
        PCD_FO hh = login(2);
        // Bano is entered as relation 1, so after the import the household has two heads and step
        // 2 must refuse it.
        member(hh, 51, "Bano", 1, 2, 1985, 2);
        MergeRosterActivity screen = merge(hh);
        for (String code : male)
            scan(screen, "Receive via QR Code", code);
        // Step 1 is accepted as imported.
        assertNull(confirm(screen, "Step 1"));

        Question relations = question(screen, "Step 2");
        assertTrue(confirm(screen, "Step 2").contains("multiple heads"));
        // The fourth askable is Bano, after Aslam, Bilal and Kamal. Choosing position 2 of her
        // spinner gives the relation 2 that the test below reads back.
        GroupInputSPI bano = (GroupInputSPI) relations.getAdapter().getAskables()[3];
        bano.getInnerInput().getView().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(confirm(screen, "Step 2"));

        Askable[] parents = question(screen, "Step 3").getAdapter().getAskables();
        // spouse, father, mother of Aslam, Bilal, Kamal and Bano
        int[][] ids = {{51, 99, 99}, {0, 1, 51}, {0, 1, 51}, {1, 99, 99}};
        for (int i = 0; i < ids.length; i++)
            for (int j = 0; j < 3; j++)
                if (ids[i][j] > 0)
                    parents[i].setAnswer(j, new ValueStore(ids[i][j]));
        assertNull(confirm(screen, "Step 3"));
        tap(screen, "Share via QR Code");
        return codes();
    }

    @Test
    public void femaleResolvesRelationshipsAndSharesThemBack() throws Exception {
        List<String> codes = femaleSharesBack();
        // One code follows a "P100001,1" header, with sno, relation, spouse, father and mother for
        // each male member. Bilal's entry "2,3,null,1,51" has no spouse, father 1 and mother 51;
        // Bano herself is not in it.
        assertEquals(Collections.singletonList("P100001,1|1,1,51,99,99|2,3,null,1,51|3,3,null,1,51"), codes);
        List<S1AModel> her = rows(S1AModel.class);
        // Her own row now has relation 2 and spouse 1.
        assertEquals(2, (int) her.get(0).s1aq2);
        assertEquals(1, (int) her.get(0).s1aq7);
    }

    @Test
    public void maleUpdatesHisRosterFromTheFemaleCode() throws Exception {
        List<String> codes = femaleSharesBack();
        // Logs back in as the male and rebuilds his roster. The share dialog is closed with btnOK
        // before he updates.
        MergeRosterActivity screen = maleRoster(login(1));
        tap(screen, "Share via QR Code");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOK).performClick();
        String update = "Update via QR Code";
        // The comma header with a different HHNo is refused like the pipe one.
        assertEquals("Incorrect Form", scan(screen, update, codes.get(0).replace("P100001,1", "P100001,2")));
        assertEquals("Data Imported Successfully", scan(screen, update, codes.get(0)));
        List<S1AModel> roster = rows(S1AModel.class);
        // The update writes Aslam's spouse 51, Bilal's father 1 and Kamal's mother 51 into the
        // male rows.
        assertEquals(51, (int) roster.get(0).s1aq7);
        assertEquals(1, (int) roster.get(1).s1aq8);
        assertEquals(51, (int) roster.get(2).s1aq9);

        // The success alert is dismissed and the looper idled before next is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(screen, "btn_go_next");
        assertOpens(FormMenuActivity.class, next(screen));
    }

    @Test
    public void eachEnumeratorCanMergeTheRosterManually() throws Exception {
        MergeRosterActivity screen = maleRoster(login(1));
        tap(screen, "Merge Roster Manually");
        // Fields come three per member in member order, so Aslam uses 0-2, Bilal 3-5 and Kamal
        // 6-8.
        List<View> fields = inputs(question(screen, "Step 3").getContainer().getView());
        // spouse, father (opened by a long press), mother of Aslam, Bilal and Kamal; a son has no spouse
        assertFalse(fields.get(3).isEnabled());
        fields.get(4).performLongClick();
        // Kamal's father field 7 is never opened, so his father keeps the 99 set by member.
        type(fields, 0, "51", 4, "1", 5, "51", 8, "51");
        assertNull(confirm(screen, "Step 3"));
        List<S1AModel> roster = rows(S1AModel.class);
        assertEquals(51, (int) roster.get(0).s1aq7);
        assertEquals(1, (int) roster.get(1).s1aq8);
        assertEquals(99, (int) roster.get(2).s1aq8);
        assertEquals(51, (int) roster.get(2).s1aq9);
        press(screen, "btn_go_next");
        assertOpens(FormMenuActivity.class, next(screen));

        // the female enumerator, with nothing imported: spouse, father, mother (opened by a long press) of Bano and Sana
        PCD_FO hh = login(2);
        // Bano is relation 2 and Sana relation 3. Their fields are 0-2 and 3-5, so 0 is Bano's
        // spouse, 4 Sana's father and 5 Sana's mother.
        member(hh, 51, "Bano", 2, 2, 1985, 2);
        member(hh, 52, "Sana", 3, 2, 2012, 1);
        screen = merge(hh);
        tap(screen, "Merge Roster Manually");
        fields = inputs(question(screen, "Step 2: Specify").getContainer().getView());
        fields.get(5).performLongClick();
        type(fields, 0, "1", 4, "1", 5, "51");
        assertNull(confirm(screen, "Step 2: Specify"));
        // The first row read is Bano, with spouse 1, and the second is Sana, with mother 51.
        roster = rows(S1AModel.class);
        assertEquals(1, (int) roster.get(0).s1aq7);
        assertEquals(51, (int) roster.get(1).s1aq9);
    }
}
