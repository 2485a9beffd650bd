/*
 * Builds and saves the section 12 balance sheet for a household, with one of two layouts chosen by
 * the logged-in user's gender value. constructMap uses S12Map when gender is 1 and S12FemaleMap
 * for any other value. The anonymous manager's exportPrimaryModel makes the same split, filling an
 * S12Model or a __S12Model from the question answers. saveModel writes the exported model through
 * the form repository only after the section has ended. Both store hooks report success unless
 * saveModel returns -1.
 */
package pk.gov.rendanix.hies.activities.sections;

import android.os.Bundle;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.formbuilder.core.LabelProvider;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireManager;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.exceptions.InvalidQuestionStateException;
import pk.gov.rendanix.formbuilder.models.SectionHouseholdModel;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.HouseholdSection;
import pk.gov.rendanix.hies.maps.S12FemaleMap;
import pk.gov.rendanix.hies.maps.S12Map;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.__S12Model;

public class S12Activity extends HouseholdSection
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActivityTitle("Section 12 - BALANCE SHEET FOR INCOME & EXPENDITURES");
    }

    @Override protected QuestionnaireMap constructMap(QuestionnaireBuilder questionnaireBuilder) {
        questionnaireBuilder.setModel(null);
        // Any gender value other than 1, including 0, gets the female map. exportPrimaryModel and
        // saveModel use the same test, so the model type they build matches the questions this map
        // creates.
        return CustomApplication.getLoginPayload().gender == 1?
                new S12Map(questionnaireBuilder, this):
                new S12FemaleMap(questionnaireBuilder, this);

    }
    @Override protected LabelProvider constructLabelProvider() {
        // Labels are looked up under section key "12" in the configured locale.
        return new LabelProvider(this, "12", CustomApplication.getConfigurations().getLocale());
    }

    @SuppressWarnings("unchecked")
    @Override protected QuestionnaireManager<SectionHouseholdModel> constructQuestionnaireManager() {
        return new QuestionnaireManager<SectionHouseholdModel>(this){
            @Override
            public SectionHouseholdModel exportPrimaryModel() {
                // Every gender other than 1 exports a __S12Model, matching constructMap. Gender 1
                // falls through to S12Model below.
                if(CustomApplication.getLoginPayload().gender != 1){
                    __S12Model data = new __S12Model();
                    data.setFormContext(getViewModel().getFormContext());
                    // An ended section is stored with status 2 and an unfinished one with status
                    // 1.
                    data.entry_status = isSectionEnded() ? 2 : 1;
                    // q counts the questions read so far, and each size() < ++q check returns
                    // early when the form holds fewer questions. For example, with one question q
                    // becomes 1 and 1<1 is false, so question 0 is read; then q becomes 2 and 1<2
                    // returns the model before question 1 is touched.
                    int q = 0;
                    if(getQuestions().size() < ++q){
                        data.setupDataIntegrity();
                        return data;
                    }
                    ValueStore[][] answers_s12p1x = getQuestion(0).getAnswers();
                    // The total comes from the first cell of the last row of question 0, so the
                    // row count of that question does not matter.
                    data.__grandX = answers_s12p1x[answers_s12p1x.length - 1][0].tryCastToInt();
                    if(getQuestions().size() < ++q){
                        data.setupDataIntegrity();
                        return data;
                    }
                    ValueStore[][] answers_s12p1000 = getQuestion(1).getAnswers();
                    // Rows 0 and 1 of question 1, first column each, so that question needs at
                    // least two rows.
                    data.c1000 = answers_s12p1000[0][0].tryCastToInt();
                    data.c2000 = answers_s12p1000[1][0].tryCastToInt();
                    data.setupDataIntegrity();
                    return data;
                }
                S12Model model = new S12Model();
                model.setFormContext(getViewModel().getFormContext());
                model.entry_status = isSectionEnded() ? 2 : 1;
                int q = 0;
                if(getQuestions().size() < ++q){
                    // The male path returns without setupDataIntegrity, because saveModel calls it
                    // on this branch before writing.
                    return model;
                }
                ValueStore[][] answers_s12p1x = getQuestion(0).getAnswers();
                // Rows are counted from the end of question 0. With 6 rows, index 5 gives s12p1x,
                // index 4 gives s12p19 and index 3 gives s12p18. Index 2 supplies five columns for
                // s12p13 to s12p17, so the question needs at least four rows and that row at least
                // five cells.
                model.s12p1x = answers_s12p1x[answers_s12p1x.length - 1][0].toDouble();
                model.s12p19 = answers_s12p1x[answers_s12p1x.length - 2][0].toDouble();
                model.s12p18 = answers_s12p1x[answers_s12p1x.length - 3][0].toDouble();
                model.s12p13 = answers_s12p1x[answers_s12p1x.length - 4][0].toDouble();
                model.s12p14 = answers_s12p1x[answers_s12p1x.length - 4][1].toDouble();
                model.s12p15 = answers_s12p1x[answers_s12p1x.length - 4][2].toDouble();
                model.s12p16 = answers_s12p1x[answers_s12p1x.length - 4][3].toDouble();
                model.s12p17 = answers_s12p1x[answers_s12p1x.length - 4][4].toDouble();
                if(getQuestions().size() < ++q){
                    return model;
                }
                ValueStore[][] answers_s12p2a = getQuestion(1).getAnswers();
                // The last row gives column 0, and the four rows before it give column 1. This
                // needs at least five rows, the first four of them with two cells.
                model.s12p2z = answers_s12p2a[answers_s12p2a.length - 1][0].toDouble();
                model.s12p2d = answers_s12p2a[answers_s12p2a.length - 2][1].toDouble();
                model.s12p2c = answers_s12p2a[answers_s12p2a.length - 3][1].toDouble();
                model.s12p2b = answers_s12p2a[answers_s12p2a.length - 4][1].toDouble();
                model.s12p2a = answers_s12p2a[answers_s12p2a.length - 5][1].toDouble();
                if(getQuestions().size() < ++q){
                    return model;
                }
                ValueStore[][] answers_s12p3 = getQuestion(2).getAnswers();
                // Null or empty answers leave these fields unset, but any non-empty answer must
                // have at least three rows.
                if(answers_s12p3 != null && answers_s12p3.length > 0){
                    int i = 0;
                    model.s12p31 = answers_s12p3[i++][0].toDouble();
                    model.s12p32 = answers_s12p3[i++][0].toDouble();
                    model.s12p33 = answers_s12p3[i++][0].toDouble();
                }
                if(getQuestions().size() < ++q){
                    return model;
                }
                ValueStore[][] answers_s12p4 = getQuestion(3).getAnswers();
                if(answers_s12p4 != null && answers_s12p4.length > 0){
                    int e = 0;
                    for(int i=0, n=answers_s12p4.length; i < n ; ++i){
                        for(int j =0 ; j < answers_s12p4[i].length; ++j){
                            try {
                                model.set("s12p4" + (++e), new ValueStore(answers_s12p4[i][j].toDouble()));
                            } catch (Exception ignored) { }
                        }
                    }
                    // These two fields are set after the loop from column 0 of the last two rows,
                    // so they keep these values whatever the loop stored.
                    model.s12p4e = answers_s12p4[answers_s12p4.length - 1][0].toDouble();
                    model.s12p4y = answers_s12p4[answers_s12p4.length - 2][0].toDouble();
                }
                if(getQuestions().size() < ++q){
                    return model;
                }
                ValueStore[][] answers_s12p5 = getQuestion(4).getAnswers();
                if(answers_s12p5 != null && answers_s12p5.length > 0){
                    // The first cell of rows 0 to 2; a non-empty answer must have three rows.
                    model.s12p51 = answers_s12p5[0][0].toDouble();
                    model.s12p52 = answers_s12p5[1][0].toDouble();
                    model.s12p53 = answers_s12p5[2][0].toDouble();
                }
                return model;
            }
        };
    }
    @Override protected void gotoNextSection() { gotoFormMenuActivity(); }

    private long saveModel(){
        // An unfinished section writes nothing and returns 1, so both store hooks report success.
        if(getQuestionnaireManager().isSectionEnded()){
            long pk;
            SectionHouseholdModel model;
            if(CustomApplication.getLoginPayload().gender != 1){
                // exportPrimaryModel already ran setupDataIntegrity for genders other than 1.
                pk = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().replace((model = (__S12Model)mQuestionnaireManager.exportPrimaryModel()))).longValue();
            }
            else {
                // when enabled, female balance figures are also stored from this form
                if(CustomApplication.getGlobalInt("allow_6ab_entry", 0) != 0) {
                    // This extra record is always marked ended (2). It reads cell [0][0] of
                    // question 0 and cells [0][0] and [0][1] of question 1 as ints. Its replace
                    // result is not kept, so pk comes only from the main model.
                    __S12Model data = new __S12Model();
                    data.setFormContext(getFormContext());
                    data.entry_status = 2;
                    data.__grandX = mQuestionnaireManager.getQuestion(0).getAnswers()[0][0].toInt();
                    data.c1000 = mQuestionnaireManager.getQuestion(1).getAnswers()[0][0].toInt();
                    data.c2000 = mQuestionnaireManager.getQuestion(1).getAnswers()[0][1].toInt();
                    data.setupDataIntegrity();
                    mViewModel.getFormRepository().replace(data);
                }
                (model = mQuestionnaireManager.exportPrimaryModel()).setupDataIntegrity();
                // The replace future's value, taken as a long, becomes saveModel's result.
                pk = DatabaseUtils.getFutureValue(mViewModel.getFormRepository().replace(model)).longValue();
            }
            return pk;
        }
        return 1;
    }
    @Override public boolean extractStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        // Extract and update share saveModel, so a first save and a later edit behave the same.
        return saveModel() != -1;
    }

    @Override public boolean updateStoreSectionModel(int section_status) throws InvalidQuestionStateException {
        return saveModel() != -1;
    }
}
