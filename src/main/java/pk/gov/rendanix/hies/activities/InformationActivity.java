/*
 * Runs the Information section of a household form on top of Section, working out balance-sheet
 * figures and saving the final InformationModel. onCreate puts the location service into active
 * mode and then calls updateBalanceSheet. When the login gender is 2 (marked female in the code),
 * that method stores a __S12Model summary. Otherwise it fills the shared mCurrentBalanceSheet,
 * which InformationMap receives in constructMap and again in determineCourseOfAction. Saving runs
 * extractStoreSectionModel, with a location check if needed, then doExtractAndSave, which copies
 * status to section 0, may claim a replacement household, persists the model, triggers sync and
 * returns to household selection.
 */
package pk.gov.rendanix.hies.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.Question;
import pk.gov.rendanix.formbuilder.core.QuestionActor;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.inputs.singular.ButtonInput;
import pk.gov.rendanix.formbuilder.meta.QuestionStates;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.sections.S12Activity;
import pk.gov.rendanix.hies.maps.InformationMap;
import pk.gov.rendanix.hies.maps.S12Map;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.hies.qmanger.SectionManager;
import pk.gov.rendanix.hies.services.SyncService;
import pk.gov.rendanix.utils.ExceptionReporter;
import pk.gov.rendanix.utils.NullSafe;
import pk.gov.rendanix.utils.UXEvent;
import pk.gov.rendanix.utils.location.LocationService;

public class InformationActivity extends Section {

  /**
   * Final, so the instance handed to InformationMap in constructMap and determineCourseOfAction is
   * always the same object that updateBalanceSheet writes its s12p fields into.
   */
  final S12Model mCurrentBalanceSheet = new S12Model();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any failure while starting or switching the location service is only reported, so the screen
    // still opens and the balance sheet is still computed.
    try {
      // Starts the service in ACTIVE mode with GeoMapActivity if it is not running, otherwise only
      // switches the running singleton to active; onDestroy switches it back to passive.
      if(!LocationService.isRunning()) {
        startLocationService(LocationService.Mode.ACTIVE, GeoMapActivity.class);
      } else {
        LocationService.getInstance().setModeActive();
      }
    } catch (Exception e) { ExceptionReporter.handle(e); }
    updateBalanceSheet();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Checks isRunning first, so getInstance is only used while the service is alive.
    if(LocationService.isRunning())
      LocationService.getInstance().setModePassive();
  }

  @Override
  protected boolean autoScrollToNewQuestion() { return false; }

  /**
   * In debug mode this falls back to the last available location or an empty "mockProvider"
   * Location, so it never returns null. In normal mode it may return null, which makes
   * extractStoreSectionModel go through location verification first.
   */
  private Location getLocation() {
    if(CustomApplication.getLoginPayload().isDebugMode()) {
      Location location = getLocationService().getAvailableLocation();
      if(location == null) location = new Location("mockProvider");
      return location;
    }
    else { return getLocationService().getLocation(); }
  }

  @Override
  protected void loadTopContainer() {

    // Without a view model or assignment the toolbox is never inflated, so the top container stays
    // empty.
    if(mViewModel == null || mViewModel.getAssignment() == null) return;

    final ViewGroup mToolboxContainer = findViewById(pk.gov.rendanix.formbuilder.R.id.container_toolbox);
    final ViewGroup toolbox_layout_temp = (ViewGroup) getLayoutInflater().inflate(
        pk.gov.rendanix.formbuilder.R.layout.toolbox_form_household_section_filter_spi, mToolboxContainer);

    // hide spi 1.
    final View vg_spi1 = toolbox_layout_temp.findViewById(pk.gov.rendanix.formbuilder.R.id.spi_1);
    // Hides the spinner's whole parent group, so anything else inside that group disappears with
    // it.
    final ViewGroup spi_1_parent = (ViewGroup) vg_spi1.getParent();
    spi_1_parent.setVisibility(View.GONE);

    loadTopContainerSectionInfo(toolbox_layout_temp);
  }

  @Override
  protected void determineCourseOfAction() {
    /*
    * We currently have only one entry for information.
    * if found, pass it to the mQuestionnaireBuilder to be refilled
    * else continue loading blank questionnaire
    * */
    if(mViewModel.getSectionEntries() != null && !(mViewModel.getSectionEntries().isEmpty())) {
      // Only the first stored entry is reused for refilling; any further entries are ignored.
      mViewModel.setResumeModel(mViewModel.getSectionEntries().get(0));
      mQuestionnaireBuilder.setModel(mViewModel.getResumeModel());
    }
    ((InformationMap) mMap).setBalanceSheet(mCurrentBalanceSheet);
    // The reset happens after the balance sheet is attached, so the map starts over with the
    // shared S12Model already in place.
    mMap.reset();
    super.determineCourseOfAction();
  }

  /**
   * Two exclusive paths: the gender-2 path saves a __S12Model and returns early, and the other
   * path reads that saved summary back and fills mCurrentBalanceSheet.
   */
  private void updateBalanceSheet() {
    // On this path nothing is written to mCurrentBalanceSheet; the totals go into a new __S12Model
    // for the current form context with entry_status 2.
    if(CustomApplication.getLoginPayload().gender == 2) { // female

      __S12Model currentBalanceSheet = new __S12Model();
      currentBalanceSheet.setFormContext(getFormContext());
      currentBalanceSheet.entry_status = 2;

      List<S1BModel> s1BModels = mViewModel.getSectionEntriesFor(S1BModel.class, mViewModel.getFormContext());
      // Each 1B row adds s1bq6 × s1bq7 when both are present, otherwise s1bq8. For example, 5000
      // and 12 add 60000, while a null s1bq7 with s1bq8 = 40000 adds 40000.
      int totalAnnualIncome = 0, total2ndOccupationIncome = 0, totalOtherIncome = 0, totalWages = 0, totalPension = 0;

      if(!s1BModels.isEmpty()) {

        for(S1BModel model: s1BModels) {

          if (model.s1bq6 != null && model.s1bq7 != null) {
            totalAnnualIncome += NullSafe.multiply(NullSafe.Null.Zero, model.s1bq6, model.s1bq7);
          } else {
            totalAnnualIncome += model.s1bq8 != null ? model.s1bq8 : 0;
          }
          total2ndOccupationIncome = NullSafe.sum(total2ndOccupationIncome, model.s1bq10);
          totalOtherIncome = NullSafe.sum(totalOtherIncome, model.s1bq11);
          totalWages = NullSafe.sum(totalWages, model.s1bq12);
          totalPension = NullSafe.sum(totalPension, model.s1bq13);
        }
      }

      // Single-element Integer arrays hold the running sums taken from sections 10A, 10B (code 165
      // only) and 11B.
      Integer[] c105 = {0},
          c108 = {0},
          c165 = {0},
          c197 = {0},
          c198 = {0},
          c286 = {0},
          c287 = {0},
          c288 = {0},
          c289 = {0}
      ;

      List<S10AModel> s10a = mViewModel.getSectionEntriesFor(S10AModel.class, mViewModel.getFormContext());
      if(s10a != null && !s10a.isEmpty()) {

        for(S10AModel model: s10a) {

          c105[0] = NullSafe.sum(c105[0], model.s10aq5);
          c108[0] = NullSafe.sum(c108[0], model.s10aq8a);
          c197[0] = NullSafe.sum(c197[0], model.s10aq40);
          c198[0] = NullSafe.sum(c198[0], model.s10aq41a);
        }
      }

      // Only DomesticAnimalValue rows whose code is 165 are summed into c165.
      List<DomesticAnimalValue> s10b = mViewModel.getSectionEntriesFor(DomesticAnimalValue.class, mViewModel.getFormContext(),
          "code=165");
      if(s10b != null && !s10b.isEmpty()) {

        for(DomesticAnimalValue model: s10b) {
          c165[0] = NullSafe.sum(c165[0], model.q3a);
        }
      }

      List<S11BModel> s11b = mViewModel.getSectionEntriesFor(S11BModel.class, mViewModel.getFormContext());
      if(s11b != null && !s11b.isEmpty()) {

        for(S11BModel model: s11b) {
          c286[0] = NullSafe.sum(c286[0], model.s11bq3a);
          c287[0] = NullSafe.sum(c287[0], model.s11bq4a);
          c288[0] = NullSafe.sum(c288[0], model.s11bq5);
          c289[0] = NullSafe.sum(c289[0], model.s11bq6);
        }
      }

      // __grandX is the sum of the five 1B income totals, and __grandY is the sum of the nine
      // section 10 and 11 totals.
      currentBalanceSheet.__grandX = NullSafe.sum(totalAnnualIncome, total2ndOccupationIncome, totalOtherIncome, totalWages, totalPension);

      currentBalanceSheet.__grandY = NullSafe.sum(c105[0], c108[0], c165[0], c197[0], c198[0], c286[0], c287[0], c288[0], c289[0]);

      // getFromSection6 throws if a code has more than one row; this call is not inside a try, so
      // the exception leaves onCreate.
      final S6Model s6a = getFromSection6("1000");
      final S6Model s6b = getFromSection6("2000");

      int c1000 = s6a == null ? 0 : s6a.v2;
      int c2000 = s6b == null ? 0 : s6b.v2;

      currentBalanceSheet.c1000 = c1000;
      currentBalanceSheet.c2000 = c2000;

      // The summary is written only when at least one of the four figures is nonzero, so a
      // household with no amounts stores no row.
      if(!NullSafe.equals(currentBalanceSheet.__grandX, 0D) || !NullSafe.equals(currentBalanceSheet.__grandY, 0D) || !NullSafe.equals(currentBalanceSheet.c1000, 0D) || !NullSafe.equals(currentBalanceSheet.c2000, 0D)) {
        mViewModel.getFormRepository().replace(currentBalanceSheet);
      }
      return;
    }

    List<__S12Model> __s12 = mViewModel.getSectionEntriesFor(__S12Model.class, getFormContext());
    __S12Model femaleBalance;

    if(__s12 != null && !__s12.isEmpty())
      femaleBalance = __s12.get(0);
    else {
      femaleBalance = new __S12Model();
      femaleBalance.__grandX = 0;
      femaleBalance.__grandY = 0;
      femaleBalance.c1000 = 0;
      femaleBalance.c2000 = 0;
    }

    // Lambdas can only capture effectively final locals, so the values sit in one-element arrays
    // whose elements can still be assigned.
    Integer[] c1bTotal = {femaleBalance.__grandX};

    List<S1BModel> s1BModels = mViewModel.getSectionEntriesFor(S1BModel.class, mViewModel.getFormContext());
    int[] totalAnnualIncome = {0}, total2ndOccupationIncome = {0}, totalOtherIncome = {0}, totalWages = {0}, totalPension = {0};

    if(!s1BModels.isEmpty()) {

      for(S1BModel model: s1BModels) {

        if (model.s1bq6 != null && model.s1bq7 != null) {
          totalAnnualIncome[0] += NullSafe.multiply(NullSafe.Null.Zero, model.s1bq6, model.s1bq7);
        } else {
          totalAnnualIncome[0] += model.s1bq8 != null ? model.s1bq8 : 0;
        }
        total2ndOccupationIncome[0] = NullSafe.sum(total2ndOccupationIncome[0], model.s1bq10);
        totalOtherIncome[0] = NullSafe.sum(totalOtherIncome[0], model.s1bq11);
        totalWages[0] = NullSafe.sum(totalWages[0], model.s1bq12);
        totalPension[0] = NullSafe.sum(totalPension[0], model.s1bq13);
      }
    }

    // GrandX is the stored __grandX (TotalFI) plus the 1B income total computed just above
    // (TotalMI); it is written to s12p1x.
    final S12Map.Calculate TotalFI = () -> c1bTotal[0];
    final S12Map.Calculate TotalMI = () -> totalAnnualIncome[0] + total2ndOccupationIncome[0] + totalOtherIncome[0] + totalWages[0] + totalPension[0];

    final S12Map.Calculate GrandX = () -> TotalMI.calc() + TotalFI.calc();
    mCurrentBalanceSheet.s12p1x = GrandX.calc();

    // handle section 6

    final S6Model s6c = getFromSection6("4000");
    final S6Model s6d = getFromSection6("5000");

    Integer[] c1000 = {femaleBalance.c1000};
    Integer[] c2000 = {femaleBalance.c2000};

    Integer c4000 = s6c == null ? 0 : s6c.v2;
    Integer c5000 = s6d == null ? 0 : s6d.v2;

    // GrandZ = c1000 × 26 + c2000 × 12 + c4000 × 12 + c5000, with null treated as zero. For
    // example, 100, 50, 10 and 300 give 2600 + 600 + 120 + 300 = 3620. c1000 and c2000 come from
    // the saved summary, and c4000 and c5000 from section 6.
    final S12Map.Calculate GrandZ = () -> NullSafe.sum(NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26), NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12), NullSafe.multiply(NullSafe.Null.Zero, c4000, 12), c5000);
    mCurrentBalanceSheet.s12p2z = GrandZ.calc();

    // Returns 0 when either side is zero instead of dividing. For example, GrandX 3000 and GrandZ
    // 4000 give 0.75.
    final S12Map.Calculate ratio = () -> {
      if(GrandX.calc() == 0 || GrandZ.calc() == 0)
        return 0D;
      return GrandX.calc() / GrandZ.calc();
    };

    mCurrentBalanceSheet.s12p33 = new ValueStore(ratio.calc(), 3).toDouble();

    // Only a ratio below 0.85 (such as 0.75) computes the second stage; otherwise s12p4e, s12p4y
    // and s12p53 are not assigned by this method.
    if(ratio.calc() < 0.85) {
        /* sec 6*/
      final S6Model s6e = getFromSection6("6000");
      final int[] c6000 = {s6e == null? 0: s6e.v2};


      // The saved summary's __grandY counts as 0 when null.
      final S12Map.Calculate FurtherFI = () -> ((femaleBalance.__grandY != null) ? femaleBalance.__grandY : 0D);

        /*sec 7*/
      Integer[] c700 = {0};

      /* sec 8 */
      Integer[] c800 = {0};

      /* sec 9 */
      Integer[] c910q3 = {0},
          c910q4 = {0},
          c953 = {0},
          c954 = {0},
          c956 = {0},
          c959 = {0},
          c960 = {0},
          c962 = {0},
          c964 = {0},
          c969 = {0},
          c970 = {0},
          c971 = {0}
      ;

      /* sec 10 */
      Integer[] c105 = {0},
      c108 = {0},
      c165 = {0},
      c197 = {0},
      c198 = {0};

      /* sec 11*/
      Integer[] c286 = {0},
      c287 = {0},
      c288 = {0},
      c289 = {0}
      ;


      List<S7Model> s7 = mViewModel.getSectionEntriesFor(S7Model.class, mViewModel.getFormContext(),"code=700");
      // Takes the column of the first code-700 row only, or null when there is no row; sections 8
      // and 9A below follow the same pattern.
      c700[0] = s7 != null && !s7.isEmpty() ? s7.get(0).c : null;

      List<Transfer> s8 = mViewModel.getSectionEntriesFor(Transfer.class, mViewModel.getFormContext(),"code=800");
      c800[0] = s8 != null && !s8.isEmpty() ? s8.get(0).b : null;

      List<S9AModel> s9a = mViewModel.getSectionEntriesFor(S9AModel.class, mViewModel.getFormContext(),"code=910");

      c910q3[0] = s9a != null && !s9a.isEmpty() ? s9a.get(0).q3a : null;
      c910q4[0] = s9a != null && !s9a.isEmpty() ? s9a.get(0).q4 : null;


      // Runs the section 9B query on the repository's executor and blocks in getFutureValue for
      // the result. Rows are matched by status 1, pcode, hhno and the ten listed codes, and are
      // keyed by their code column. A NoSuchFieldException is reported and yields null, which
      // skips all 9B values.
      Map<Object, S9BModel> s9b = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().getExecutorService().submit(() ->{

        try {
          ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();

          String sql = "SELECT * FROM `" + S9BModel.class.getSimpleName() + "` WHERE `status`=? AND `pcode`=? AND `hhno`=? AND `code` IN ('953','954','956','959','960','962','964','969','970','971')";

          String[] args = new String[]{String.valueOf(1),
              String.valueOf(mViewModel.getFormContext().getPCode()),
              String.valueOf(mViewModel.getFormContext().getHHNo())
          };
          return database.selectRowsMappedBySQL("code", S9BModel.class, sql, args);
        } catch (NoSuchFieldException ignore) { ExceptionReporter.handle(ignore); } return null;
      }));


      // Each code with no matching row leaves its entry null.
      if(s9b != null && !s9b.isEmpty()) {
        c953[0] = get9BValue(953, s9b);
        c954[0] = get9BValue(954, s9b);
        c956[0] = get9BValue(956, s9b);
        c959[0] = get9BValue(959, s9b);
        c960[0] = get9BValue(960, s9b);
        c962[0] = get9BValue(962, s9b);
        c964[0] = get9BValue(964, s9b);
        c969[0] = get9BValue(969, s9b);
        c970[0] = get9BValue(970, s9b);
        c971[0] = get9BValue(971, s9b);
      }

      c198[0] = c197[0] = c165[0] = c108[0] = c105[0] = 0;

      List<S10AModel> s10a = mViewModel.getSectionEntriesFor(S10AModel.class, mViewModel.getFormContext());
      if(s10a != null && !s10a.isEmpty()) {

        for(S10AModel model: s10a) {

          c105[0] = NullSafe.sum(c105[0], model.s10aq5);
          c108[0] = NullSafe.sum(c108[0], model.s10aq8a);
          c197[0] = NullSafe.sum(c197[0], model.s10aq40);
          c198[0] = NullSafe.sum(c198[0], model.s10aq41a);
        }
      }

      List<DomesticAnimalValue> s10b = mViewModel.getSectionEntriesFor(DomesticAnimalValue.class, mViewModel.getFormContext(),
          "code=165");
      if(s10b != null && !s10b.isEmpty()) {

        for(DomesticAnimalValue model: s10b) {
          c165[0] = NullSafe.sum(c165[0], model.q3a);
        }
      }

      List<S11BModel> s11b = mViewModel.getSectionEntriesFor(S11BModel.class, mViewModel.getFormContext());
      if(s11b != null && !s11b.isEmpty()) {

        for(S11BModel model: s11b) {
          c286[0] = NullSafe.sum(c286[0], model.s11bq3a);
          c287[0] = NullSafe.sum(c287[0], model.s11bq4a);
          c288[0] = NullSafe.sum(c288[0], model.s11bq5);
          c289[0] = NullSafe.sum(c289[0], model.s11bq6);
        }
      }

      // FurtherMI adds 23 values: 700, 800, both 910 fields, the ten 9B codes, five section 10
      // sums and four section 11 sums.
      final S12Map.Calculate FurtherMI = () -> NullSafe.sum(c700[0], c800[0], c910q3[0], c910q4[0], c953[0], c954[0], c956[0], c959[0], c960[0], c962[0], c964[0], c969[0], c970[0], c971[0], c105[0], c108[0], c165[0], c197[0], c198[0], c286[0], c287[0], c288[0], c289[0]);

      // GrandE is the v2 of the section 6 row with code 6000, or 0 when that row is missing;
      // GrandY adds the saved __grandY to FurtherMI.
      final S12Map.Calculate GrandE = () -> c6000[0];
      final S12Map.Calculate GrandY = () -> FurtherFI.calc() + FurtherMI.calc();

      mCurrentBalanceSheet.s12p4e = GrandE.calc();
      mCurrentBalanceSheet.s12p4y = GrandY.calc();

      final S12Map.Calculate GrandXY = () -> GrandX.calc() + GrandY.calc();
      final S12Map.Calculate GrandZE = () -> GrandZ.calc() + GrandE.calc();

      // Second ratio = (GrandX + GrandY) / (GrandZ + GrandE), or 0 when either sum is zero. For
      // example, (3000 + 1000) / (4000 + 1000) = 0.8.
      final S12Map.Calculate second_ratio = () -> {
        if(GrandXY.calc() == 0 || GrandZE.calc() == 0)
          return 0D;
        return GrandXY.calc() / GrandZE.calc();
      };

      mCurrentBalanceSheet.s12p53 = new ValueStore(second_ratio.calc(), 3).toDouble();
    }
  }

  /**
   * Returns column b of the row stored under code, or null when the map has no such key.
   */
  private Integer get9BValue(int code, Map<Object, S9BModel> map) {
    return map.containsKey(code) ? map.get(code).b : null;
  }

  /**
   * Returns null when there is no row and the row when there is exactly one. Duplicates raise a
   * RuntimeException naming the code, pcode and hhno.
   */
  private S6Model getFromSection6(String code) {
    List<S6Model> result = mViewModel.getSectionEntriesFor(S6Model.class, mViewModel.getFormContext(), "code=" + code);
    if(result == null || result.isEmpty()) return null;
    else if(result.size() != 1) throw new RuntimeException("Section 6 has more than one result for code=" + code + ", pcode=" + mViewModel.getFormContext().PCode + ", hhno=" + mViewModel.getFormContext().getHHNo());

    return result.get(0);
  }

  @Override
  protected boolean shouldLoadSectionEntries() { return true; }

  @Override
  protected boolean shouldLoadHouseholdMembers() { return true; }

  @Override
  protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
    return new InformationMap(this, questionnaireBuilder, mCurrentBalanceSheet);
  }

  @Override
  protected LabelProvider constructLabelProvider() {
    return new LabelProvider(this, "Information", CustomApplication.getConfigurations().getLocale());
  }

  @Override
  protected void specifyLabelPlaceholders() {
    // nothing to replace here
  }

  @Override
  protected QuestionnaireManager<InformationModel> constructQuestionnaireManager() {
    return new SectionManager<>(this, InformationModel.class);
  }

  /**
   * Always returns true. Whether the save succeeded only decides between moving on and showing a
   * toast.
   */
  private boolean doExtractAndSave(final int section_status) {
    InformationModel model = (InformationModel) mQuestionnaireManager.exportPrimaryModel();

    // The closing location uses the last available location, or an empty "mockProvider" Location,
    // rather than the debug-aware getLocation.
    model.setClosingLocation(getLocationService().getAvailableLocation() != null ? getLocationService().getAvailableLocation() : new Location("mockProvider"));
    model.entry_status = section_status;

    // Copies form_status onto the first section 0 entry; a failed update is only reported and the
    // save continues.
    List<S0Model> zeroModels =  mViewModel.getSectionEntriesFor(S0Model.class);
    if(zeroModels != null && !zeroModels.isEmpty()) {
      final S0Model s0 = zeroModels.get(0);
      s0.form_status = model.form_status;
      try {
        mViewModel.getFormRepository().getDatabase().update(s0);
      } catch (Exception e) { ExceptionReporter.handle(e); }
    }


    // With form_status 5, picks the status-0 PCD_FO row of the same PCode whose HHNo is closest to
    // model.hhno. Because the comparison is a strict <, a tie keeps the earlier row: for hhno 7
    // and candidates 5 then 9, household 5 is chosen. The row is then marked status 1 and recorded
    // in replacingHH.
    if(Objects.equals(model.form_status, 5)) {
      ModelBasedDatabaseHelper database = mViewModel.getFormRepository().getDatabase();
      String[] params = {getFormContext().PCode, "0"};
      List<PCD_FO> pcds = database.selectRows(PCD_FO.class,  "`PCode`=? AND `status`=?", params);

      //choose the most probable
      PCD_FO newPCD = null;
      int diff = -1;
      for(PCD_FO pcd: pcds) {
        int d = Math.abs(pcd.getHHNo() - model.hhno);
        if((diff == -1 || d < diff)) {
          diff = d;
          newPCD = pcd;
        }
      }

      if(newPCD != null) {
        model.replacingHH = newPCD.getHHNo();

        newPCD.status = 0x01;
        mViewModel.getFormRepository().getDatabase().replace(newPCD);
      }
    }

    // The write runs asynchronously; its Future is only resolved at the end, after sync has been
    // requested.
    final Future<Long> future = mViewModel.getFormRepository().replace(model);

    // Sync is requested only for entry_status 2 with form_status 1 or 5. A running service
    // schedules the "hhno@pcode" identity directly; otherwise a broadcast limited to this package
    // carries it to the receiver.
    if(model.form_status != null && ((model.entry_status == 2) && (model.form_status == 1 || model.form_status == 5))) {
      if(SyncService.isRunning()) {
        SyncService.getInstance().scheduleSyncTask(new String[]{model.hhno + "@" + model.pcode});
      } else {
        Intent syncIntent = new Intent(this, SyncService.SyncBroadcastReceiver.class);
        syncIntent.setAction(SyncService.BROADCAST_ACTION_HOUSEHOLD_COMPLETED);
        syncIntent.setPackage(getPackageName());
        syncIntent.putExtra("hh_identity", model.hhno + "@" + model.pcode);
        sendBroadcast(syncIntent);
      }
    }

    // getFutureValue blocks until the write finishes; a result of -1 means failure and keeps the
    // user on this screen.
    if(DatabaseUtils.getFutureValue(future) != -1) gotoNextSection();
    else mUXToolkit.showToast("Failed to save data, try again later.");

    return true;
  }

  @Override
  public boolean extractStoreSectionModel(final int section_status) throws InvalidQuestionStateException {

    // Before the section has ended, this reports success without saving anything.
    if(!mQuestionnaireManager.isSectionEnded()) return true;

    // Unlocked or invalid questions raise InvalidQuestionStateException, which the next button
    // catches in order to offer locking them all.
    if(!mNavigationToolkit.verifyQuestionsStatuses())
      throw new InvalidQuestionStateException();

    // GPS Coordinates are obtained here

    if(getLocation() == null) {
      // Without a fix, saving moves into the verifyCurrentLocation callback, so this method
      // returns true before the save has happened.
      super.verifyCurrentLocation(location -> doExtractAndSave(section_status), 600, false, true);
    } else {
      doExtractAndSave(section_status);
    }
    return true;
  }

  @Override
  public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
    // updates are stored the same way as new entries
    return extractStoreSectionModel(section_status);
  }

  @Override
  protected void gotoNextSection() {

    // finish() removes this screen, so going back does not return to the completed section.
    Intent intent = new Intent(InformationActivity.this, SelectHouseholdActivity.class);

    startActivity(intent);
    finish();
  }

  @Override
  public QuestionActor getActionQuestion() {
    // The first button opens section 12 with its form context; the second saves, and on a
    // question-state failure it asks whether to lock every question.
    ButtonInput[] buttons = {
        new ButtonInput(getLabelProvider().newLabel("Goto Balance Sheet <em>(Section 12)</em>"), view -> {

          Intent intent =new Intent(InformationActivity.this, S12Activity.class);
          intent.putExtra("form_section_context", getFormContextFor(getMetaManifest().getSectionNumberFromClass(S12Activity.class)));

          startActivity(intent);
          finish();
        }),
        new ButtonInput("btn_go_next", view -> {
          try {
            saveOrUpdateModel();
          } catch (InvalidQuestionStateException e) {
            mUXToolkit.confirm("Lock all questions",
                "One or more question are unlocked (i.e has unconfirmed answer). Click 'Lock All Questions' to lock all questions and proceed or click 'Cancel' to abort.",
                "Lock All Questions", "Let me check", new UXEvent.ConfirmDialogue() {
                  @Override
                  public void onCancel(DialogInterface dialog, int which) {}

                  @Override
                  public void onOK(DialogInterface dialog, int which) {
                    // Locks every askable question still UNLOCKED, then verifies again before
                    // saving with status 2; if verification still fails, nothing is saved and no
                    // message is shown.
                    for(final Question question: getMap().getAskableQuestions())
                    { if(question.getState() == QuestionStates.UNLOCKED) question.lock(); }
                    if(getNavigationToolkit().verifyQuestionsStatuses()) {
                      try {
                        if(!saveOrUpdateModel(2))
                          mUXToolkit.toast("System failed to save data, Please report the issue to DP Center and try again later.");
                      } catch (InvalidQuestionStateException ex) {
                        // Reported through the ExceptionReporter in pk.gov.rendanix.utils.latest,
                        // not the one imported at the top.
                        pk.gov.rendanix.utils.latest.ExceptionReporter.handle(ex);
                      }
                    }
                  }
                });
          }
        })
    };

    // With at most two questions the save button is locked, leaving only the balance-sheet button;
    // otherwise the balance-sheet button is locked.
    if(mQuestionnaireManager.getQuestions().size() <= 2)
      buttons[1].lock();
    else buttons[0].lock();

    return new QuestionActor(buttons);
  }
}
