/*
 * Holds the state of one open form section and reads its saved rows from the database. setup must
 * run first: it stores the manifest and form context and loads, at most once, the section's saved
 * entries and the household roster into lists that the member and iteration helpers then search in
 * memory. Database lookups all go through where and householdArgs, so every query is limited to
 * the context's pcode and hhno. Subclasses supply the repository, roster DAO, assignment and
 * persistence.
 */
package pk.gov.rendanix.formbuilder.core;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.database.dao.HouseholdMemberDao;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.formbuilder.models.SectionMemberModel;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.utils.StaticUtils;

/**
 * State of one open section: its form context (household, section, member, iteration), the rows
 * already saved for it, the household roster and the entry being resumed.
 */
public abstract class ViewModelSection extends AndroidViewModel {

    protected FormContext mFormContext;
    protected LoginPayload mLoginPayload;
    private IMetaManifest mMetaManifest;
    private Class<?> mSectionModel;
    private SectionModel mResumeModel;
    private final List<SectionModel> mSectionEntries = new ArrayList<>();
    private final List<RosterSection> mHouseholdMembers = new ArrayList<>();
    private final List<RosterSection> mHouseholdMembersFiltered = new ArrayList<>();

    public ViewModelSection(Application application) {
        super(application);
        // An empty stored value yields a null payload; otherwise the JSON is parsed into a
        // LoginPayload.
        String payload = pk.gov.rendanix.utils.Application.getSharedPreferencesManager().getString("loginPayload", "");
        mLoginPayload = payload.isEmpty() ? null : StaticUtils.getSimpleGson().fromJson(payload, LoginPayload.class);
    }

    public abstract PCD_FO getAssignment();

    public abstract ModelBasedRepository getFormRepository();

    public abstract HouseholdMemberDao<? extends RosterSection> getRosterDao();

    public abstract long insertSection(RosterSection section);

    public abstract long persistFormContext();

    /**
     * Loads what the section needs, once per view model: the view model outlives a configuration
     * change of its activity.
     */
    @SuppressWarnings("unchecked")
    void setup(IMetaManifest manifest, FormContext formContext, int sectionNumber, boolean loadEntries, boolean loadMembers) {
        // mFormContext is set only here, so after a configuration change a second call returns at
        // once and the lists are not filled twice; a null formContext leaves it null, so the next
        // call loads again.
        if (mFormContext != null)
            return;
        mMetaManifest = manifest;
        mFormContext = formContext;
        mSectionModel = manifest.getModel(sectionNumber);
        // Entries load only when the manifest maps this section number to a model class.
        if (loadEntries && mSectionModel != null)
            mSectionEntries.addAll((List<SectionModel>) getSectionEntriesFor(mSectionModel, formContext));
        if (loadMembers)
            mHouseholdMembers.addAll((List<RosterSection>) getSectionEntriesFor(manifest.getRosterSection(), formContext));
    }

    public FormContext getFormContext() {
        return mFormContext;
    }

    public LoginPayload getLoginPayload() {
        return mLoginPayload;
    }

    public IMetaManifest getMetaManifest() {
        return mMetaManifest;
    }

    public SectionModel getResumeModel() {
        return mResumeModel;
    }

    public void setResumeModel(SectionModel model) {
        mResumeModel = model;
    }

    public List<SectionModel> getSectionEntries() {
        return mSectionEntries;
    }

    public List<RosterSection> getHouseholdMembers() {
        return mHouseholdMembers;
    }

    public List<RosterSection> getHouseholdMembersFiltered() {
        return mHouseholdMembersFiltered;
    }

    public Integer getCurrentMemberID() {
        return mFormContext.getMemberID();
    }

    public RosterSection getCurrentMember() {
        return getMemberBySNo(getCurrentMemberID());
    }

    public RosterSection getMemberBySNo(Integer sno) {
        for (RosterSection member : mHouseholdMembers) {
            // A null sno matches no member, not even one whose own sno is null.
            if (sno != null && Objects.equals(member.sno, sno))
                return member;
        }
        return null;
    }

    /**
     * Null-safe check that sno is the current member's.
     */
    public boolean nseCurrentMemberId(Integer sno) {
        return Objects.equals(getCurrentMemberID(), sno);
    }

    public int getMaxSNo() {
        int max = 0;
        for (RosterSection member : mHouseholdMembers) {
            // Members with a null sno are skipped, and an empty roster gives 0; snos 1, 3 and 2
            // give 3.
            if (member.sno != null && member.sno > max)
                max = member.sno;
        }
        return max;
    }

    /**
     * Highest iteration number saved for the current member, 0 when none.
     */
    public int getMaxIterationNumber() {
        int max = 0;
        // A null current member is looked up as sno -1. Every matching entry must be a
        // SectionMemberIterativeModel, or the cast fails.
        for (SectionModel entry : getSectionEntriesFor(getCurrentMemberID() == null ? -1 : getCurrentMemberID())) {
            Integer ino = ((SectionMemberIterativeModel) entry).ino;
            if (ino != null && ino > max)
                max = ino;
        }
        return max;
    }

    /**
     * The eligible member after the current one, -1 when there is none.
     */
    public int getNextEligibleSNo() {
        // Walks the filtered roster and returns the member after the current one. With filtered
        // snos 2, 4, 7 and current 4, passed turns true at 4 and 7 is returned; current 7 gives
        // -1; a null current gives 2; a current member missing from the filtered list gives -1.
        boolean passed = getCurrentMemberID() == null;
        for (RosterSection member : mHouseholdMembersFiltered) {
            if (passed)
                return member.sno;
            passed = nseCurrentMemberId(member.sno);
        }
        return -1;
    }

    /**
     * The saved entries of this section for one member.
     */
    public List<SectionModel> getSectionEntriesFor(int memberSNo) {
        List<SectionModel> entries = new ArrayList<>();
        for (SectionModel entry : mSectionEntries) {
            // Each entry must be a SectionMemberModel; memberSNo is boxed, so an entry with a null
            // sno never matches.
            if (Objects.equals(((SectionMemberModel) entry).sno, memberSNo))
                entries.add(entry);
        }
        return entries;
    }

    public <T> List<T> getSectionEntriesFor(Class<T> model) {
        return getSectionEntriesFor(model, mFormContext);
    }

    public <T> List<T> getSectionEntriesFor(Class<T> model, FormContext context) {
        return getSectionEntriesFor(model, context, null);
    }

    /**
     * Rows of the model for the household of the context, narrowed by an optional SQL criteria.
     */
    public <T> List<T> getSectionEntriesFor(Class<T> model, FormContext context, String criteria) {
        // Any criteria is appended as raw SQL after the household clause; only the household
        // values are bound as arguments.
        return getFormRepository().getDatabase().selectRows(model, where(criteria), householdArgs(context));
    }

    public long getSectionEntriesCountFor(Class<?> model, FormContext context) {
        return getSectionEntriesCountFor(model, context, null);
    }

    public long getSectionEntriesCountFor(Class<?> model, FormContext context, String criteria) {
        String[] args = householdArgs(context);
        // The two household values are passed to getCount separately, pcode first.
        return getFormRepository().getDatabase().getCount(model, where(criteria), args[0], args[1]);
    }

    /**
     * The saved row of the context's section for its household, member and iteration, or null.
     */
    public SectionModel getSectionEntryByFormContext(FormContext context) {
        String criteria = null;
        // Member 3 in iteration 2 gives "`sno`=3 AND `ino`=2"; with neither set, only the
        // household filter applies. Only the first row found is returned.
        if (context.getMemberID() != null)
            criteria = "`sno`=" + context.getMemberID();
        if (context.getIterationNumber() != null)
            criteria = (criteria == null ? "" : criteria + " AND ") + "`ino`=" + context.getIterationNumber();
        List<?> rows = getSectionEntriesFor(mMetaManifest.getModel(context.getSection()), context, criteria);
        return rows.isEmpty() ? null : (SectionModel) rows.get(0);
    }

    /**
     * Inserts a row; a row of this section's own model also joins the section entries.
     *
     * @return the new row id, -1 on failure
     */
    public long insertSection(SectionModel section) {
        Long id = DatabaseUtils.getFutureValue(getFormRepository().insert(section));
        // A null result from the insert future and an id of -1 both count as failure, and aid is
        // left unset.
        if (id == null || id == -1)
            return -1;
        section.aid = id;
        // The class must equal the section's model exactly; a row of a subclass is inserted but
        // not added to the entries.
        if (section.getClass() == mSectionModel)
            mSectionEntries.add(section);
        return id;
    }

    private static String where(String criteria) {
        // With criteria "`sno`=3" this gives "`pcode`=? AND `hhno`=? AND `sno`=3".
        return "`pcode`=? AND `hhno`=?" + (criteria == null ? "" : " AND " + criteria);
    }

    private static String[] householdArgs(FormContext context) {
        // The order of these values must match the placeholders in where: pcode first, then hhno.
        return new String[]{context.getPCode(), String.valueOf(context.getHHNo())};
    }
}
