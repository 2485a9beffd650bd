/*
 * Base activity for a household expenditure section that restores, edits and saves one S6Model row
 * per checked item code. While the questionnaire map is built, postConstructMap loads this
 * household's saved rows for the section, keyed by code, into expenditureHashMap, then checks the
 * matching inputs and fills their sub-answers. On save, exportExpenditureList turns checked inputs
 * back into S6Model rows. extractStoreSectionModel inserts them all, while updateStoreSectionModel
 * compares them with expenditureHashMap to update changed rows, insert new ones and delete rows
 * whose item is no longer checked. The pp answer is saved one higher than the input's answer and
 * shifted back on load.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.ActivitySectionHousehold;
import pk.gov.rendanix.formbuilder.core.FragmentDataDisplay;
import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionHeader;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.adapters.GroupInputAdapter;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.GroupInput;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.GroupInputChecked;
import pk.gov.rendanix.formbuilder.inputs.grouped.checked.subgroups.SGExpenditureKBI8x;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.DateFormatter;
import pk.gov.rendanix.utils.SystemUtils;

public abstract class Section6 extends ActivitySectionHousehold {


    /**
     * Item codes excluded from the pp answer.
     */
    private static final int[] ppExcludedCodes = new int[]{

            44101, 44201, 45101, 45102, 45201,
            45202, 45301, 45401, 45402, 45403,
            45404, 45405, 45406, 31401, 31402,
            32201, 41101, 42101, 42102, 42103,
            42104, 43201, 43202, 43203, 56201,
            56202, 56203, 56204, 72201, 72202,
            72301, 72302, 72303, 72401, 72402,
            73502, 81001, 61101, 61102, 62101,
            62102, 62103, 62104, 93103, 94101,
            94102, 94103, 101001, 101002, 101003,
            112001, 112002, 112003,123203,
            127001, 127002, 127003, 127004, 127005,
            127006, 127007, 127008, 127009, 52203,
            1000, 2000, 4000, 5000, 6000

    };

    /**
     * Saved rows of the current section keyed by their code column, filled in postConstructMap and
     * null if that query threw. updateStoreSectionModel removes each entry it matches, so whatever
     * is left afterwards is deleted from the database.
     */
    protected Map<Object, S6Model> expenditureHashMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTopContainer();
    }

    /**
     * Keeps the manifest identifier only up to its first '.', so an identifier such as "6.2"
     * yields "6"; this prefix is what the section column is written with and queried by. An
     * identifier without '.' makes indexOf return -1 and substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String getSectionIdentifier(int sectionNumber) {
        return (MetaManifest.getInstance()
                            .getSectionIdentifier(sectionNumber)).substring(0,
                                                                            (MetaManifest.getInstance()
                                                                                         .getSectionIdentifier(sectionNumber)).indexOf('.'));
    }

    /**
     * @param extras extras of the input, the first one holding the item code
     * @return true if the item code is one of {@link #ppExcludedCodes}
     */
    public static boolean isPPExcludedCode(String[] extras) {
        // Empty extras, a null or empty first extra, or "-" count as not excluded; any other
        // non-numeric code makes parseInt throw NumberFormatException.
        if (extras.length == 0 || extras[0] == null || extras[0].isEmpty() || extras[0].equals("-"))
            return false;

        int code = Integer.parseInt(extras[0]);
        for (int ppExcludedCode : ppExcludedCodes) {
            if (code == ppExcludedCode)
                return true;
        }
        return false;
    }


    /******************************************************************
     * Constructs and provides {@link
     * pk.gov.rendanix.formbuilder.core.IErrorStatementProvider} object that generates
     * error statements.
     *
     * @return {@link pk.gov.rendanix.formbuilder.core.IErrorStatementProvider}
     * object.
     ********************************************************************/
    @Override
    protected IErrorStatementProvider constructErrorStatementProvider() {
        return ErrorStatements.getInstance();
    }

    /**
     * @return Singleton instance of {@link pk.gov.rendanix.formbuilder.core.IMetaManifest} implementation that
     * provides meta data related info and hence abstracting meta data
     * manipulation.
     */
    @Override
    protected IMetaManifest constructMetaManifest() {
        return MetaManifest.getInstance();
    }


    @Override
    protected ViewModelSection constructViewModel() {
        // ViewModelProvider scoped to this activity returns the same SectionViewModel instance
        // across configuration changes.
        return new ViewModelProvider(this).get(SectionViewModel.class);
    }

    @Override
    protected FragmentStateAdapter constructDataDisplayFragmentStateAdapter() {
        // Builds one read-only data tab for each section number below the current one.
        return new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                FragmentDataDisplay data;
                // indexOf with an int searches for that character code, here the character '6'.
                // Identifiers without it get the default display; those containing it get the
                // custom row fetch below.
                if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position))
                                     .indexOf(54) == -1)
                    data =
                            new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position),
                                                    mViewModel
                            );
                else
                    data = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position),
                                                   mViewModel,
                                                   new FragmentDataDisplay.OnRequestDisplayData() {
                                                       @NonNull
                                                       @Override
                                                       public List<?> onRequestFetchData(
                                                               @NonNull
                                                                       ModelBasedDatabaseHelper db) {

                                                           // Queries the table named after the tab's model
                                                           // class for this pcode and hhno, filtered by the
                                                           // truncated section prefix, so every row sharing
                                                           // that prefix is listed.
                                                           Class<?> aClass =
                                                                   mMetaDataManifest.getModel(
                                                                           getSectionNumberFromDataTabPosition(
                                                                                   position));

                                                           return db.selectRowsBySQL(aClass,
                                                                                     "SELECT * " +
                                                                                             "FROM `" + aClass.getSimpleName() +
                                                                                             "` WHERE pcode=? AND " +
                                                                                             "hhno=? " +
                                                                                             "AND " +
                                                                                             "section=?",
                                                                                     new String[]{
                                                                                             mViewModel.getFormContext()
                                                                                                       .getPCode(
                                                                                                       ),
                                                                                             mViewModel.getFormContext()
                                                                                                       .getHHNo()
                                                                                                       .toString(
                                                                                                       ),
                                                                                             getSectionIdentifier(
                                                                                                     getSectionNumberFromDataTabPosition(position)
                                                                                             )
                                                                                     }
                                                           );
                                                       }
                                                   }
                    );

                if (getSectionNumberFromDataTabPosition(position) == getSectionNumber())
                    mCurrentSectionDataDisplayFragment = data;

                return data;
            }

            @Override
            public int getItemCount() {
                // For section 1 this gives 0 tabs.
                return getSectionNumber() -
                        1;
            }
        };
    }


    /**
     * Restores the saved expenditure entries of this section into the inputs of the map.
     *
     * @param map The {@link QuestionnaireMap} object
     * @return The updated {@link QuestionnaireMap} object
     */
    protected QuestionnaireMap postConstructMap(QuestionnaireMap map) {

        // Blocks on the repository executor until the query finishes. Only rows with status 1 for
        // this pcode, hhno and section prefix are read. If NoSuchFieldException is thrown the task
        // returns null and the restore below is skipped.
        expenditureHashMap = DatabaseUtils.getFutureValue(mViewModel.getFormRepository()
                                                                    .getExecutorService()
                                                                    .submit(() -> {
                                                                        {
                                                                            try {
                                                                                return
                                                                                        mViewModel.getFormRepository()
                                                                                                  .getDatabase()
                                                                                                  .selectRowsMapped("code",
                                                                                                                    S6Model.class,
                                                                                                                    "`pcode`=? " +
                                                                                                                            "AND `hhno`=? AND `section`=? AND `status`=?",
                                                                                                                    new String[]{String.valueOf(getFormContext().getPCode()),
                                                                                                                                 String.valueOf(getFormContext().getHHNo()),
                                                                                                                                 getSectionIdentifier(getSectionNumber()),
                                                                                                                                 String.valueOf(1)
                                                                                                                    }
                                                                                           );
                                                                            } catch (NoSuchFieldException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            return null;
                                                                        }
                                                                    }));

        if (expenditureHashMap != null && !expenditureHashMap.isEmpty()) {
            //__if break happens to resume.
            for (Question question : map.getQuestions()) {
                // Read-only questions, headers and actors hold no expenditure inputs to refill.
                if (question.getState() == QuestionStates.READ_ONLY || question instanceof QuestionHeader ||
                        question instanceof QuestionActor)
                    continue;

                // The casts require every remaining question's adapter to be a GroupInputAdapter
                // whose askables are GroupInputChecked; any other type throws ClassCastException.
                List<? extends GroupInput> abstractBaseAskables = java.util.Arrays.asList(((GroupInputAdapter) question.getAdapter()).getAskables());
                for (GroupInput gic : abstractBaseAskables) {
                    GroupInputChecked ab = (GroupInputChecked) gic;

                    // The item code is the askable's first extra, looked up as an int.
                    if (expenditureHashMap.containsKey(ab.getExtras()[0].toInt())) {

                        S6Model e = expenditureHashMap.get(ab.getExtras()[0].toInt());
                        // Answer 0 set to 1 marks the item as checked, the same flag
                        // exportExpenditureList tests.
                        ab.setAnswer(0, new ValueStore(1));
                        // Two sub-inputs mean the first holds pp and the last holds the values;
                        // otherwise only the last one, the values input, is filled.
                        int type = ab.getSubInputs().length;
                        if (type == 2 && e.pp != null) {
                            // pp was saved one higher, so a stored 3 restores input answer 2.
                            ab.getSubInputs()[0].setAnswer(0, new ValueStore(e.pp - 1));
                        }
                        // The SGExpenditureKBI8x input takes four quantity and value pairs; any
                        // other last sub-input takes only the four values. Null fields become null
                        // answers.
                        if (ab.getSubInputs()[type - 1] instanceof SGExpenditureKBI8x) {
                            ab.getSubInputs()[type - 1].setAnswers(
                                    valueStoreOrNull(e.q1),
                                    valueStoreOrNull(e.v2),
                                    valueStoreOrNull(e.q3),
                                    valueStoreOrNull(e.v4),
                                    valueStoreOrNull(e.q5),
                                    valueStoreOrNull(e.v6),
                                    valueStoreOrNull(e.q7),
                                    valueStoreOrNull(e.v8));
                        } else {
                            ab.getSubInputs()[type - 1].setAnswers(
                                    valueStoreOrNull(e.v2),
                                    valueStoreOrNull(e.v4),
                                    valueStoreOrNull(e.v6),
                                    valueStoreOrNull(e.v8));
                        }
                        question.setState(QuestionStates.ANSWERED);

                        // Only the first restored row becomes the resume model; later matches do
                        // not replace it.
                        if (mViewModel.getResumeModel() == null)
                            mViewModel.setResumeModel(e);

                    }
                }
            }
        }

        // Called whether or not any rows were restored.
        map.setNoSkippingWhileResuming();

        return map;
    }


    @Override
    public boolean extractStoreSectionModel(int section_status
    ) throws InvalidQuestionStateException {


        // Stops before any write when the navigation toolkit rejects the question statuses.
        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }

        //__if no questions or only skip questions present
        if ((mNavigationToolkit.getQuestionsOnlyCount() == 0) ||
                (!mQuestionnaireManager.isSectionEnded() && (mNavigationToolkit.getQuestionsOnlyCount() == 1))) {
            // Nothing to store still counts as success, and no row or form context is written.
            return true;
        }

        List<S6Model> s6ModelList = exportExpenditureList();

        int failCount = 0;
        for (S6Model s6Model : s6ModelList) {
            // Each row is inserted separately; a -1 id counts as a failure but the remaining rows
            // are still inserted, and earlier inserts are not undone.
            long insertId = mViewModel.insertSection(s6Model);
            if (insertId == -1)
                failCount++;
        }

        // The form context is persisted only when every insert succeeded; if that fails a toast is
        // shown, but the method still returns true.
        if (failCount == 0 && mViewModel.persistFormContext() == -1)
            mUXToolkit.showToast("Failed to persist form context!");

        return failCount == 0;
    }


    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {

        if (!mNavigationToolkit.verifyQuestionsStatuses()) {
            throw new InvalidQuestionStateException();
        }

        //__if no questions or only skip questions present
        if ((mNavigationToolkit.getQuestionsOnlyCount() == 0) ||
                (!mQuestionnaireManager.isSectionEnded() && (mNavigationToolkit.getQuestionsOnlyCount() == 1))) {
            return true;
        }

        List<S6Model> expenditureList = exportExpenditureList();

        int failCount = 0;
        Integer affectedRow;
        S6Model rm;

        for (S6Model s6Model : expenditureList) {
            // Removing each matched entry leaves only the codes that are no longer checked in
            // expenditureHashMap, for deletion below.
            if (expenditureHashMap.containsKey(s6Model.code)) {
                rm = expenditureHashMap.get(s6Model.code);
                expenditureHashMap.remove(rm.code);
                // A row equal to the saved one apart from aid and ts_created is skipped without a
                // write and is not counted as a failure.
                if (rm.isSame(s6Model, "aid", "ts_created")) {
                    continue;
                }
                // Reusing the saved aid and creation time makes the update target the existing
                // row; only ts_updated is refreshed.
                s6Model.aid = rm.aid;
                s6Model.ts_created = rm.ts_created;
                s6Model.ts_updated = SystemUtils.getUnixTs();
                affectedRow = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().update(s6Model));
            } else {
                // Codes not saved before are inserted; the long id is narrowed to int so -1 still
                // signals failure.
                affectedRow = (int) mViewModel.insertSection(s6Model);
            }
            // A null result from the update future counts as a failure like -1.
            if (affectedRow == null || affectedRow == -1) {
                failCount++;
            }
        }

        //__entries no longer checked are deleted
        if (expenditureHashMap.size() > 0) {
            // Each leftover entry is deleted by its aid. These deletes do not add to failCount, so
            // they never change the return value.
            for (Object itemCode : expenditureHashMap.keySet()) {
                mViewModel.getFormRepository().executeDatabaseOperation(new IDatabaseOperation<S6Model>() {
                    @Override
                    public S6Model execute(ModelBasedDatabaseHelper db) {
                        db.getWritableDatabase().delete(S6Model.class.getSimpleName(),
                                "aid=?",
                                new String[]{
                                        String.valueOf(expenditureHashMap.get(itemCode).aid)
                                });
                        return null;
                    }


                    @Override
                    public void postExecute(S6Model result) {

                    }
                });
            }
        }

        // Same rule as on insert: the form context is written only after every row succeeded.
        if (failCount == 0 && (mViewModel.persistFormContext() == -1))
            mUXToolkit.showToast("Failed to persist form context!");
        return failCount == 0;
    }

    /**
     * Walks every question except headers, actors and UNLOCKED ones, and builds a row for each
     * checked askable. Its answers array holds the check flag at 0, then pp when there are two
     * sub-inputs, then either eight quantity and value answers or four values. For example, an
     * SGExpenditureKBI8x item with pp has answers 1, pp, q1, v2, q3, v4, q5, v6, q7, v8, and the
     * pre-increment of idx reads them at 1 to 9.
     */
    private List<S6Model> exportExpenditureList() {
        List<S6Model> s6ModelList = new ArrayList<>();
        S6Model s6Model;

        for (int i = 0; i < mQuestionnaireManager.getQuestions().size(); i++) {
            Question question = mQuestionnaireManager.getQuestion(i);

            if ((question instanceof QuestionHeader) || (question instanceof QuestionActor) ||
                    (question.getState() == QuestionStates.UNLOCKED))
                continue;

            List<? extends GroupInput> abstractBaseAskables = java.util.Arrays.asList(((GroupInputAdapter) question.getAdapter()).getAskables());
            for (GroupInput ab : abstractBaseAskables) {
                ValueStore[] abAnswers = ab.getAnswers();
                // Only an answer of exactly 1 creates a row; any other value leaves the item out.
                if (abAnswers[0].toInt() == 1) {
                    s6Model = new S6Model();
                    s6Model.setFormContext(getFormContext());

                    s6Model.section = getSectionIdentifier(getSectionNumber());
                    s6Model.code = ab.getExtras()[0].toInt();

                    int idx = 0;
                    int type = ((GroupInputChecked) ab).getSubInputs().length;
                    if (type == 2) {
                        // pp exists only for items with two sub-inputs; otherwise it stays null
                        // and no shift is applied.
                        s6Model.pp = intOrNull(abAnswers[++idx]);
                    }
                    if (s6Model.pp != null) {
                        // Saved one higher than the input answer, so input 0 becomes 1;
                        // postConstructMap subtracts it back.
                        s6Model.pp += 1;
                    }
                    // Every exported row gets entry_status 2.
                    s6Model.entry_status = 2;

                    if (((GroupInputChecked) ab).getSubInputs()[type - 1] instanceof SGExpenditureKBI8x) {
                        // The unit is taken from the second extra, and only for SGExpenditureKBI8x
                        // items.
                        s6Model.unit = ab.getExtras()[1].toString();
                        s6Model.q1 = doubleOrNull(abAnswers[++idx]);
                        s6Model.v2 = intOrNull(abAnswers[++idx]);
                        s6Model.q3 = doubleOrNull(abAnswers[++idx]);
                        s6Model.v4 = intOrNull(abAnswers[++idx]);
                        s6Model.q5 = doubleOrNull(abAnswers[++idx]);
                        s6Model.v6 = intOrNull(abAnswers[++idx]);
                        s6Model.q7 = doubleOrNull(abAnswers[++idx]);
                        s6Model.v8 = intOrNull(abAnswers[++idx]);
                        s6ModelList.add(s6Model);
                    } else {
                        // These items carry only the four values; unit and quantities are left
                        // unset.
                        s6Model.v2 = intOrNull(abAnswers[++idx]);
                        s6Model.v4 = intOrNull(abAnswers[++idx]);
                        s6Model.v6 = intOrNull(abAnswers[++idx]);
                        s6Model.v8 = intOrNull(abAnswers[++idx]);
                        s6ModelList.add(s6Model);
                    }
                }//__Only checked entries are added into the list.
            }
        }

        return s6ModelList;
    }

    /**
     * These four converters keep empty answers as null model fields and null fields as null
     * answers, so a blank entry round-trips as blank rather than zero.
     */
    protected Integer intOrNull(ValueStore valueStore) {
        return valueStore == null ? null : valueStore.toInt();
    }

    protected Double doubleOrNull(ValueStore valueStore) {
        return valueStore == null ? null : valueStore.toDouble();
    }

    protected ValueStore valueStoreOrNull(Integer value) {
        return value == null ? null : new ValueStore(value);
    }

    protected ValueStore valueStoreOrNull(Double value) {
        return value == null ? null : new ValueStore(value, 2);
    }


    /**
     * Intentionally empty: no label placeholders are filled for this section.
     */
    @Override
    protected void specifyLabelPlaceholders() {
    }



    @Override
    public String getApplicationVersion() {
        // Replaces the literal "(-)" in the app_version string with the current year from
        // DateFormatter.calendar in parentheses; a string without "(-)" is returned unchanged.
        return this.getString(R.string.app_version)
                   .replace("(-)",
                            "(" + DateFormatter.calendar.get(Calendar.YEAR) + ")"
                   );
    }

}
