/*
 * A section activity for tests that builds its questionnaire map from a static function the test
 * sets, and stubs out everything that would touch a database. constructViewModel gets the nested
 * Model through ViewModelProvider. Model's setup keeps only the form context, and its repository,
 * DAO and persistence methods return null or -1. Labels come from section 3D in English, the
 * questionnaire manager is a SectionManager over SectionHouseholdModel, and the store methods
 * report false. sMap must be assigned before the activity builds its map, because constructMap
 * calls it directly.
 */
package pk.gov.rendanix.formbuilder.core;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import java.util.Locale;
import java.util.function.BiFunction;

import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.database.dao.HouseholdMemberDao;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.qmanger.SectionManager;

/**
 * A section screen hosting the map a test gives, over a view model without a database, with the
 * label set of section 3D (the options of its questions).
 */
public class TestSectionActivity extends ActivitySection {
    /**
     * Takes this activity and the builder and returns the map to show. Because it is static, a
     * value set by one test stays set for later activities in the same run.
     */
    static BiFunction<ActivitySection, QuestionnaireBuilder, QuestionnaireMap> sMap;

    public static class Model extends ViewModelSection {
        public Model(Application application) {
            super(application);
        }

        @Override
        void setup(IMetaManifest manifest, FormContext formContext, int sectionNumber, boolean loadEntries, boolean loadMembers) {
            // Manifest, section number and both load flags are ignored, so nothing is loaded from
            // storage.
            mFormContext = formContext;
        }

        @Override
        public PCD_FO getAssignment() {
            return null;
        }

        @Override
        public ModelBasedRepository getFormRepository() {
            return null;
        }

        @Override
        public HouseholdMemberDao<? extends RosterSection> getRosterDao() {
            return null;
        }

        @Override
        public long insertSection(RosterSection section) {
            // Returns -1 without storing anything.
            return -1;
        }

        @Override
        public long persistFormContext() {
            return -1;
        }
    }

    @Override
    protected ViewModelSection constructViewModel() {
        // Scoped to this activity, so a recreated activity gets the same Model instance back.
        return new ViewModelProvider(this).get(Model.class);
    }

    @Override
    protected IMetaManifest constructMetaManifest() {
        return null;
    }

    @Override
    protected IErrorStatementProvider constructErrorStatementProvider() {
        return null;
    }

    @Override
    protected LabelProvider constructLabelProvider() {
        // Uses the labels and options of section 3D, although getSectionNumber reports 0.
        return new LabelProvider(this, "3D", Locale.ENGLISH);
    }

    @Override
    protected QuestionnaireMap constructMap(QuestionnaireBuilder builder) {
        return sMap.apply(this, builder);
    }

    @Override
    protected QuestionnaireManager<?> constructQuestionnaireManager() {
        return new SectionManager<>(this, SectionHouseholdModel.class);
    }

    @Override
    protected void specifyLabelPlaceholders() {
    }

    @Override
    public boolean extractStoreSectionModel(int sectionStatus) {
        return false;
    }

    @Override
    public boolean updateStoreSectionModel(int sectionStatus) {
        return false;
    }

    @Override
    public String getApplicationVersion() {
        return "";
    }

    @Override
    public int getSectionNumber() {
        return 0;
    }
}
