package pk.gov.rendanix.formbuilder.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import pk.gov.rendanix.formbuilder.R;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.models.SectionModel;
import pk.gov.rendanix.formbuilder.pojos.SpinnerItemMember;
import pk.gov.rendanix.formbuilder.toolkits.NavigationToolkit;
import pk.gov.rendanix.hies.models.PCD_FO;

/**
 * The screen of one section of the form. The template: the view model, meta manifest, error
 * statements and labels come from the construct* hooks, then the questionnaire is built (builder,
 * map, manager, navigation) for the entry being resumed, or a new one, and its questions are shown
 * in activity_section_survey; the questions start being asked in onPostCreate, once the subclasses'
 * onCreate has run. Saving goes through extractStoreSectionModel (a new entry) or
 * updateStoreSectionModel (the resumed one); then the next section, or the form menu, opens.
 * Subclasses call loadTopContainer() once this onCreate has run.
 */
public abstract class ActivitySection extends CustomActivity {

    protected ViewModelSection mViewModel;
    protected IMetaManifest mMetaDataManifest;
    protected IErrorStatementProvider mErrorStatementProvider;
    protected LabelProvider mLabelProvider;
    protected QuestionnaireBuilder mQuestionnaireBuilder;
    protected QuestionnaireMap mMap;
    protected QuestionnaireManager<?> mQuestionnaireManager;
    protected NavigationToolkit mNavigationToolkit;
    protected FragmentDataDisplay mCurrentSectionDataDisplayFragment;
    private boolean mCreated;

    protected abstract ViewModelSection constructViewModel();

    protected abstract IMetaManifest constructMetaManifest();

    protected abstract IErrorStatementProvider constructErrorStatementProvider();

    protected abstract LabelProvider constructLabelProvider();

    protected abstract QuestionnaireMap constructMap(QuestionnaireBuilder builder);

    protected abstract QuestionnaireManager<?> constructQuestionnaireManager();

    protected abstract void specifyLabelPlaceholders();

    public abstract boolean extractStoreSectionModel(int sectionStatus) throws InvalidQuestionStateException;

    public abstract boolean updateStoreSectionModel(int sectionStatus) throws InvalidQuestionStateException;

    public abstract String getApplicationVersion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_survey);

        mMetaDataManifest = constructMetaManifest();
        mErrorStatementProvider = constructErrorStatementProvider();
        mViewModel = constructViewModel();
        FormContext formContext = (FormContext) getIntent().getSerializableExtra("form_section_context");
        SectionModel formModel = (SectionModel) getIntent().getSerializableExtra("action_form_model");
        if (formContext == null) {
            formContext = formModel.getFormContext();
            formContext.setSeNo(getSectionNumber());
        }
        mViewModel.setup(mMetaDataManifest, formContext, getSectionNumber(), shouldLoadSectionEntries(), shouldLoadHouseholdMembers());
        mViewModel.setResumeModel(findResumeModel());
        mLabelProvider = constructLabelProvider();
        loadQuestionnaire();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mCreated = true;
        determineCourseOfAction();
    }

    /**
     * Builds the questionnaire of the current entry and, once the screen is created, starts
     * asking it.
     */
    protected void loadQuestionnaire() {
        specifyLabelPlaceholders();
        mQuestionnaireBuilder = new QuestionnaireBuilder(this);
        mQuestionnaireBuilder.setModel(mViewModel.getResumeModel());
        mMap = constructMap(mQuestionnaireBuilder);
        mQuestionnaireManager = constructQuestionnaireManager();
        mNavigationToolkit = new NavigationToolkit(this, findViewById(R.id.rvSurveyForm));
        mNavigationToolkit.setAutoScrollToNewQuestion(autoScrollToNewQuestion());
        mNavigationToolkit.clear();
        if (mCreated)
            determineCourseOfAction();
    }

    /**
     * The saved entry the section opens with (the intent's model, if any), or null for a new one.
     */
    protected SectionModel findResumeModel() {
        return (SectionModel) getIntent().getSerializableExtra("action_form_model");
    }

    /**
     * Starts asking the questions of the map.
     */
    protected void determineCourseOfAction() {
        mNavigationToolkit.askNextQuestion();
    }

    protected boolean shouldLoadSectionEntries() {
        return true;
    }

    protected boolean shouldLoadHouseholdMembers() {
        return true;
    }

    protected boolean autoScrollToNewQuestion() {
        return true;
    }

    /**
     * Shows the household details in the top container.
     */
    protected void loadTopContainer() {
        loadTopContainerSectionInfo((ViewGroup) getLayoutInflater().inflate(R.layout.toolbox_form_section_household_info, findViewById(R.id.container_toolbox)));
    }

    public void loadTopContainerSectionInfo(ViewGroup toolbox) {
        PCD_FO assignment = mViewModel.getAssignment();
        ((TextView) toolbox.findViewById(R.id.td_pc)).setText("PC-" + assignment.getPCode());
        ((TextView) toolbox.findViewById(R.id.td_bc)).setText("EB-" + assignment.getEBCode());
        ((TextView) toolbox.findViewById(R.id.td_hh)).setText("HH-" + assignment.getHHNo());
    }

    /**
     * Member sections list their members again, with fresh statuses.
     */
    protected void refreshTopContainerSpinner() {
    }

    /**
     * The closing question: saves the section as complete and moves on.
     */
    public QuestionActor getActionQuestion() {
        return new QuestionActor(new ButtonInput[]{new ButtonInput("btn_go_next", view -> {
            try {
                if (saveOrUpdateModel(2))
                    goOn();
                else
                    mUXToolkit.showToast("System failed to save data");
            } catch (InvalidQuestionStateException e) {
                mUXToolkit.alert(R.string.e110);
            }
        })});
    }

    /**
     * Where the closing question goes once the section is saved: the next section.
     */
    protected void goOn() {
        gotoNextSection();
    }

    public boolean saveOrUpdateModel() throws InvalidQuestionStateException {
        return saveOrUpdateModel(2);
    }

    /**
     * Updates the resumed entry, or stores a new one.
     */
    public boolean saveOrUpdateModel(int sectionStatus) throws InvalidQuestionStateException {
        return mViewModel.getResumeModel() == null ? extractStoreSectionModel(sectionStatus) : updateStoreSectionModel(sectionStatus);
    }

    protected void gotoNextSection() {
        if (mMetaDataManifest.isValidIndex(getSectionNumber() + 1))
            startSection(getSectionNumber() + 1);
        else
            gotoFormMenuActivity();
    }

    /**
     * Back leaves a screen that the form menu opens for the form menu, storing nothing unsaved.
     */
    @Override
    public void onBackPressed() {
        if (getSectionNumber() > mMetaDataManifest.getSectionNumberFromClass(mMetaDataManifest.getSection("Form Menu")))
            gotoFormMenuActivity();
        else
            super.onBackPressed();
    }

    public void gotoFormMenuActivity() {
        startSection(mMetaDataManifest.getSectionNumberFromClass(mMetaDataManifest.getSection("Form Menu")));
    }

    /**
     * Opens a section of this household, remembering it as where the form is to be resumed.
     */
    private void startSection(int sectionNumber) {
        FormContext context = getFormContextFor(sectionNumber);
        mViewModel.getFormContext().setSeNo(sectionNumber);
        mViewModel.getFormContext().setSNo(null);
        mViewModel.getFormContext().setINo(null);
        if (mViewModel.persistFormContext() == -1)
            mUXToolkit.showToast("Failed to persist form context!");
        Intent intent = new Intent(this, mMetaDataManifest.getSection(sectionNumber));
        intent.putExtra("form_section_context", context);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zygote_menu, menu);
        return true;
    }

    /**
     * Force exit leaves the form unsaved for the starter screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_force_exit)
            return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, mMetaDataManifest.getStarterActivity()));
        finish();
        return true;
    }

    /**
     * Labels a roster row as its serial number and name, e.g. "04. Ali".
     */
    public SpinnerItemMember.LabelMaker getDefaultLabelMakerForItemSpinnerRoster() {
        return row -> {
            RosterSection member = row instanceof RosterSection ? (RosterSection) row : mViewModel.getMemberBySNo(row.getMemberId());
            return String.format(Locale.US, "%02d. %s", row.getMemberId(), member == null ? "" : member.getName());
        };
    }

    public ViewModelSection getViewModel() {
        return mViewModel;
    }

    public IMetaManifest getMetaManifest() {
        return mMetaDataManifest;
    }

    public LabelProvider getLabelProvider() {
        return mLabelProvider;
    }

    public QuestionnaireMap getMap() {
        return mMap;
    }

    public QuestionnaireManager<?> getQuestionnaireManager() {
        return mQuestionnaireManager;
    }

    public NavigationToolkit getNavigationToolkit() {
        return mNavigationToolkit;
    }

    public FormContext getFormContext() {
        return mViewModel.getFormContext();
    }

    public int getSectionNumber() {
        return mMetaDataManifest.getSectionNumberFromClass(getClass());
    }

    public FormContext getFormContextFor(int sectionNumber) {
        return new FormContext(getFormContext().getPCode(), getFormContext().getHHNo(), sectionNumber);
    }

    public FormContext getFormContextFor(Class<?> sectionActivity) {
        return getFormContextFor(mMetaDataManifest.getSectionNumberFromClass(sectionActivity));
    }
}
