/*
 * Abstract base for the household-section screens of the survey form. It supplies the base
 * ActivitySectionHousehold with its error statements, meta manifest and view model. It also builds
 * a pager adapter that shows one read-only data tab for each preceding section, where each tab's
 * fragment loads rows for the current pcode and hhno from one or more tables picked by the tab's
 * section identifier. The extract and update methods first check question states, then write the
 * section's primary model through the view model, and persist the form context only after a
 * successful write. Small helpers convert between ValueStore and nullable Integer, Double or array
 * entries.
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
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.ActivitySectionHousehold;
import pk.gov.rendanix.formbuilder.core.FragmentDataDisplay;
import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.AgricultureInput;
import pk.gov.rendanix.hies.models.CropProduction;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.HomeProduce;
import pk.gov.rendanix.hies.models.LivestockExpense;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.DateFormatter;

/**
 * Concrete section screens extend this class and inherit the shared storage, display and
 * conversion behaviour below; fields such as mViewModel, mMetaDataManifest and mNavigationToolkit
 * come from the base class.
 */
public abstract class HouseholdSection extends ActivitySectionHousehold
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Called after the base onCreate has run, so the top container is loaded on an activity
        // whose base setup is already done.
        loadTopContainer();
    }

    @NonNull
    @Override
    protected IErrorStatementProvider constructErrorStatementProvider() {
        return ErrorStatements.getInstance();
    }

    @NonNull
    @Override
    protected IMetaManifest constructMetaManifest() {
        return MetaManifest.getInstance();
    }

    @NonNull
    @Override
    protected ViewModelSection constructViewModel() {
        // ViewModelProvider scoped to this activity hands back the same SectionViewModel instance
        // for as long as the activity's ViewModel store lives, including across configuration
        // changes.
        return new ViewModelProvider(this).get(SectionViewModel.class);
    }

    @NonNull
    @Override
    protected FragmentStateAdapter constructDataDisplayFragmentStateAdapter()
    {
        // The adapter is bound to this activity's fragment manager and lifecycle, so ViewPager2
        // can recreate and restore the tab fragments along with the activity.
        return new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle())
        {
            @NonNull
            @Override
            public Fragment createFragment(int position)
            {
                FragmentDataDisplay fragment;

                // The branches are tried in order and the first match wins. Any identifier
                // containing the digit 6 lands here, for example "6" or "16A", before the '8',
                // "10A", "10B", "11A" and "11B" checks are reached. An identifier such as "18"
                // would therefore go to the '8' branch, not to a later one.
                if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).indexOf('6') != -1) {
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        public List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            // The table name is the simple class name of the model the manifest
                            // maps to this section, quoted in backticks. The section filter value
                            // comes from Section6.getSectionIdentifier, not from the manifest.
                            Class<?> model = mMetaDataManifest.getModel(getSectionNumberFromDataTabPosition(position));

                            // Values are bound through ? placeholders. getHHNo() is converted with
                            // toString(), so a null household number would throw here rather than
                            // match nothing.
                            return db.selectRowsBySQL(model, "SELECT * FROM `" + model.getSimpleName() + "` WHERE pcode=? AND hhno=? AND section=?", new String[] {
                                mViewModel.getFormContext().getPCode(),
                                mViewModel.getFormContext().getHHNo().toString(),
                                Section6.getSectionIdentifier(getSectionNumberFromDataTabPosition(position))
                            });
                        }
                    });
                } else if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).indexOf('8') != -1) {
                    // Rows from two tables are merged into one list for this tab.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        protected List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            // Typed as SectionHouseholdModel so that the rows of each model class
                            // can be added to one list. This compiles only because every model
                            // queried below is a SectionHouseholdModel subtype.
                            List<SectionHouseholdModel> result = new ArrayList<>();

                            String s = "SELECT * FROM `" + S8Model.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            String[] ss = {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            // S8Model rows come first in the result, followed by Transfer rows, so
                            // the display order follows the order of the queries.
                            List<S8Model> data = db.selectRowsBySQL(S8Model.class, s, ss);

                            result.addAll(data);

                            // No section filter here, so every Transfer row for the household is
                            // included.
                            s = "SELECT * FROM `" + Transfer.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<Transfer> data2 = db.selectRowsBySQL(Transfer.class, s, ss);

                            result.addAll(data2);

                            return result;
                        }
                    });
                }
                else if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).contains("10A")) {
                    // Three tables are merged for this tab: S10AModel, CropProduction and
                    // AgricultureInput, in that order.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        protected List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            List<SectionHouseholdModel> result = new ArrayList<>();

                            String s = "SELECT * FROM `" + S10AModel.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            String[] ss = {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<S10AModel> data = db.selectRowsBySQL(S10AModel.class, s, ss);

                            result.addAll(data);

                            s = "SELECT * FROM `" + CropProduction.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<CropProduction> data2 = db.selectRowsBySQL(CropProduction.class, s, ss);

                            result.addAll(data2);

                            // Unlike the other two tables in this branch, AgricultureInput rows
                            // are also filtered on their section column. Only rows tagged with
                            // this tab's own identifier from the manifest are shown.
                            s = "SELECT * FROM `" + AgricultureInput.class.getSimpleName() + "` WHERE pcode=? AND hhno=? AND section=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString(),
                                    mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position))
                            };

                            List<AgricultureInput> data3 = db.selectRowsBySQL(AgricultureInput.class, s, ss);

                            result.addAll(data3);

                            return result;
                        }
                    });
                }
                else if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).contains("10B")) {
                    // Domestic animal values, home produce and livestock expenses are listed in
                    // that order, each filtered only by pcode and hhno.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        protected List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            List<SectionHouseholdModel> result = new ArrayList<>();

                            String s = "SELECT * FROM `" + DomesticAnimalValue.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            String[] ss = {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<DomesticAnimalValue> data = db.selectRowsBySQL(DomesticAnimalValue.class, s, ss);

                            result.addAll(data);

                            s = "SELECT * FROM `" + HomeProduce.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<HomeProduce> data2 = db.selectRowsBySQL(HomeProduce.class, s, ss);

                            result.addAll(data2);

                            s = "SELECT * FROM `" + LivestockExpense.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<LivestockExpense> data3 = db.selectRowsBySQL(LivestockExpense.class, s, ss);

                            result.addAll(data3);

                            return result;
                        }
                    });
                }
                else if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).contains("11A")) {
                    // S11AModel rows first, then GeneralTransaction and
                    // MaterialExpenseProductRevenue rows. Neither of the last two is filtered by
                    // section, so the "11B" branch below fetches the same rows of those two tables
                    // for the household.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        protected List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            List<SectionHouseholdModel> result = new ArrayList<>();

                            String s = "SELECT * FROM `" + S11AModel.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            String[] ss = {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<S11AModel> data2 = db.selectRowsBySQL(S11AModel.class, s, ss);

                            result.addAll(data2);

                            s = "SELECT * FROM `" + GeneralTransaction.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<GeneralTransaction> data = db.selectRowsBySQL(GeneralTransaction.class, s, ss);

                            result.addAll(data);

                            s = "SELECT * FROM `" + MaterialExpenseProductRevenue.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<MaterialExpenseProductRevenue> data3 = db.selectRowsBySQL(MaterialExpenseProductRevenue.class, s, ss);

                            result.addAll(data3);

                            return result;
                        }
                    });
                }
                else if (mMetaDataManifest.getSectionIdentifier(getSectionNumberFromDataTabPosition(position)).contains("11B")) {
                    // Same shape as the "11A" branch, with S11BModel as the leading table.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel, new FragmentDataDisplay.OnRequestDisplayData()
                    {
                        @Override
                        protected List<?> onRequestFetchData(@NonNull ModelBasedDatabaseHelper db)
                        {
                            List<SectionHouseholdModel> result = new ArrayList<>();

                            String s = "SELECT * FROM `" + S11BModel.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            String[] ss = {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<S11BModel> data2 = db.selectRowsBySQL(S11BModel.class, s, ss);

                            result.addAll(data2);

                            s = "SELECT * FROM `" + GeneralTransaction.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<GeneralTransaction> data = db.selectRowsBySQL(GeneralTransaction.class, s, ss);

                            result.addAll(data);

                            s = "SELECT * FROM `" + MaterialExpenseProductRevenue.class.getSimpleName() + "` WHERE pcode=? AND hhno=?";

                            ss = new String[] {
                                    mViewModel.getFormContext().getPCode(),
                                    mViewModel.getFormContext().getHHNo().toString()
                            };

                            List<MaterialExpenseProductRevenue> data3 = db.selectRowsBySQL(MaterialExpenseProductRevenue.class, s, ss);

                            result.addAll(data3);

                            return result;
                        }
                    });
                }
                else {
                    // Any identifier not matched above uses the two-argument constructor with no
                    // fetch callback, leaving the loading of data to FragmentDataDisplay itself.
                    fragment = new FragmentDataDisplay(getSectionNumberFromDataTabPosition(position), mViewModel);
                }

                // Keeps a reference to the fragment whose section equals this screen's section in
                // the base-class field mCurrentSectionDataDisplayFragment. It is overwritten each
                // time such a fragment is created.
                if (getSectionNumberFromDataTabPosition(position) == getSectionNumber())
                    mCurrentSectionDataDisplayFragment = fragment;

                return fragment;
            }

            @Override
            public int getItemCount() {
                // One tab per section before this one. For example, section 5 gives 4 tabs and
                // section 1 gives 0 tabs.
                return getSectionNumber() - 1;
            }
        };
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException
    {
        // Question states are verified before anything is exported or written. On failure nothing
        // is stored and the caller gets the exception.
        if (!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        // A write happens only when the section has questions and either the section has ended or
        // there is more than one question. Count 0 returns true with no write. Count 1 with the
        // section not ended also returns true with no write. Count 1 with the section ended
        // writes, and count 3 writes whether or not the section has ended.
        if (mNavigationToolkit.getQuestionsOnlyCount() != 0 && (mQuestionnaireManager.isSectionEnded() || (mNavigationToolkit.getQuestionsOnlyCount() != 1))) {
            SectionHouseholdModel model = mQuestionnaireManager.exportPrimaryModel();

            // The caller's status is stamped onto the exported model before insertion, so the
            // stored row carries it.
            model.entry_status = section_status;

            long insertID = mViewModel.insertSection(model);

            // The form context is persisted only after a successful insert. If persisting fails, a
            // toast is shown, but the return value still reflects the insert alone.
            if ((insertID != -1) && (mViewModel.persistFormContext() == -1))
                mUXToolkit.showToast("Failed to persist form context!");

            // An insert id of -1 means the insert failed; any other id counts as success.
            return insertID != -1;
        }
        else
            return true;
    }

    @SuppressWarnings("DataFlowIssue")
    @Override
    public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException
    {
        // Same precondition as the extract path: invalid question states abort the update before
        // any write.
        if (!mNavigationToolkit.verifyQuestionsStatuses())
            throw new InvalidQuestionStateException();

        // Uses the same question-count and section-ended test as extractStoreSectionModel to
        // decide whether anything is written.
        if ((mNavigationToolkit.getQuestionsOnlyCount() != 0) && (mQuestionnaireManager.isSectionEnded() || (mNavigationToolkit.getQuestionsOnlyCount() != 1))) {
            // updatePrimaryModel is used here instead of exportPrimaryModel, so the primary model
            // is refreshed for an existing record rather than built for a new one.
            SectionHouseholdModel model = mQuestionnaireManager.updatePrimaryModel();

            model.entry_status = section_status;

            int result;

            // When the model equals the resume model, the database write is skipped and result is
            // set to 1, which is then treated like a successful update.
            if (!mViewModel.getResumeModel().isSame(model)) {
                Future<Integer> future = mViewModel.getFormRepository().update(model);
                Integer futureResult = DatabaseUtils.getFutureValue(future);
                // A null result from the future is mapped to -1, the same value used for failure.
                result = (futureResult == null) ? -1 : futureResult;
            }
            else
                result = 1;

            // Only a positive result clears the resume model and persists the form context. A
            // result of 0 does neither, yet the method still returns true because 0 is not -1.
            if (result > 0) {
                mViewModel.setResumeModel(null);

                if (mViewModel.persistFormContext() == -1)
                    mUXToolkit.showToast("Failed to persist form context!");
            }

            // Returns false only when the update result is -1, including the case where the future
            // yielded null.
            return result != -1;
        }
        else
            return true;
    }

    /**
     * No label placeholders are defined for household sections at this level.
     */
    @Override
    protected void specifyLabelPlaceholders()
    {

    }

    protected Integer intOrNull(ValueStore valueStore) {
        // Null-safe conversion: a missing ValueStore gives null instead of calling toInt().
        return (valueStore == null) ? null : valueStore.toInt();
    }

    protected ValueStore valueStoreOrNull(Integer value) {
        // The Integer is unboxed before the int constructor is called; a null input returns null
        // without unboxing.
        return (value == null) ? null : new ValueStore(value.intValue());
    }

    protected ValueStore valueStoreOrNull(Double value) {
        // Same null handling as the Integer overload, using the double constructor.
        return (value == null) ? null : new ValueStore(value.doubleValue());
    }
    /**
     * **DO NOT** use this function where ValueStore Array can intentionally be Null!
     */
    protected ValueStore valueStoreOrNull(ValueStore[] abAnswers, int index) {
        // An index past the end gives null; for example, length 3 and index 3 returns null. A
        // negative index still throws ArrayIndexOutOfBoundsException.
        return (index < abAnswers.length) ? abAnswers[index] : null;
    }
    /**
     * **DO NOT** use this function where ValueStore Array can intentionally be Null!
     */
    protected Integer intOrNull(ValueStore[] abAnswers, int index) {
        // Null is returned both when the index is out of range and when the element at that index
        // is null; otherwise the element's toInt() is returned.
        return (valueStoreOrNull(abAnswers, index) != null) ? abAnswers[index].toInt() : null;
    }

    @Override
    public String getApplicationVersion() {
        // Replaces the literal "(-)" in the app_version string with the year held by
        // DateFormatter.calendar, wrapped in parentheses. If the string has no "(-)", it is
        // returned unchanged.
        return getString(R.string.app_version).replace("(-)", "(" + DateFormatter.calendar.get(Calendar.YEAR) + ")");
    }
}
