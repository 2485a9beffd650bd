/*
 * Builds a read-only summary of a household's annual income and expenditures from answers already
 * saved in other sections. initQuestions walks the per-member income entries and adds one grid per
 * member while adding to running totals. It then sums land, livestock and establishment figures
 * into Y and shows X, Y and their grand total in one inserted group. A second group shows two
 * Section 6 values annualised, along with their total Z. Totals sit in one-element arrays so that
 * the Calculate lambdas can read values that change during the loops.
 */
package pk.gov.rendanix.hies.maps;

import java.util.ArrayList;
import java.util.List;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.QuestionnaireBuilder;
import pk.gov.rendanix.formbuilder.core.QuestionnaireMap;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.formbuilder.exceptions.IllegalMethodCallException;
import pk.gov.rendanix.formbuilder.inputs.abstracts.input.Askable;
import pk.gov.rendanix.formbuilder.inputs.grouped.grid.GroupInputGridData;
import pk.gov.rendanix.formbuilder.inputs.singular.DataInput;
import pk.gov.rendanix.formbuilder.meta.ColumnCount;
import pk.gov.rendanix.formbuilder.models.RosterSection;
import pk.gov.rendanix.formbuilder.utils.NullableValueStore;
import pk.gov.rendanix.formbuilder.utils.ValueStore;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.utils.NullSafe;

/**
 * Shows values only, for one form context: each DataInput is filled from stored entries rather
 * than from new answers.
 */
public class S12FemaleMap extends QuestionnaireMap {

    /**
     * Both fields are assigned before construct(qBuilder) runs, so any overridden method that
     * construct reaches can already use mViewModel.
     */
    ActivitySection mContext;
    ViewModelSection mViewModel;

    public S12FemaleMap(QuestionnaireBuilder qBuilder, ActivitySection context) {
        mContext = context;
        mViewModel = context.getViewModel();

        // Must stay after the field assignments, because initQuestions and getFromSection6 read
        // mViewModel.
        construct(qBuilder);
    }


    @Override
    protected void initQuestions() throws IllegalMethodCallException {

        // Holds the items for one inserted group; it is filled for income, handed to
        // insertQuestion, then cleared and refilled for expenditures.
        List<Askable> abList = new ArrayList<>();

        // Per-member income rows for the current form context; each row drives one member grid and
        // adds to the household totals.
        List<S1BModel> s1BModels = mViewModel.getSectionEntriesFor(S1BModel.class, mViewModel.getFormContext());

        // Single-element arrays keep the variables effectively final, so the GrandX lambda can
        // capture them while the loop still updates element 0.
        int[] totalAnnualIncome = {0};
        int[] total2ndOccupationIncome = {0};
        int[] totalOtherIncome = {0};
        int[] totalWages = {0};
        int[] totalPension = {0};

        // With no income rows, no member grids are added and every total stays 0.
        if (!s1BModels.isEmpty()) {
            for (S1BModel model : s1BModels) {
                // Resolves the roster member for this row, whose id, name, relation and gender
                // make up the grid label.
                RosterSection member = mViewModel.getMemberBySNo(model.getMemberId());

                // Annual income is s1bq6 times s1bq7 when both are present, otherwise s1bq8,
                // otherwise 0. For example, 12 and 5000 give 60000, while a null s1bq7 with s1bq8
                // = 40000 gives 40000.
                if (model.s1bq6 != null && model.s1bq7 != null) {
                    totalAnnualIncome[0] += NullSafe.multiply(NullSafe.Null.Zero, model.s1bq6, model.s1bq7);
                } else {
                    totalAnnualIncome[0] += (model.s1bq8 != null) ? model.s1bq8 : 0;
                }

                // The other four income kinds are added as they stand, one running total per
                // field.
                total2ndOccupationIncome[0] = NullSafe.sum(total2ndOccupationIncome[0], model.s1bq10);
                totalOtherIncome[0] = NullSafe.sum(totalOtherIncome[0], model.s1bq11);
                totalWages[0] = NullSafe.sum(totalWages[0], model.s1bq12);
                totalPension[0] = NullSafe.sum(totalPension[0], model.s1bq13);

                // Label has the form "id. name - relationship", with the relationship text chosen
                // from the relation and gender codes.
                String memberLabel = __.newLabel(member.getMemberId() + ". " + member.getName() + " - " +
                        MetaManifest.getInstance().getRelationshipLabel(member.getRelationCode(), member.getGenderCode()));

                // Member grid: q11, q12 and q14 to q17 echo stored fields, q13 repeats the annual
                // income rule above, and the highlighted last row adds that income to s1bq10
                // through s1bq13 for this member alone.
                abList.add(new GroupInputGridData(
                        memberLabel, ColumnCount.TRIPLE, new DataInput[]{
                        new DataInput("q11", new ValueStore[]{new NullableValueStore(model.s1bq6)}),
                        new DataInput("q12", new ValueStore[]{new NullableValueStore(model.s1bq7)}),
                        new DataInput("q13", new ValueStore[]{new ValueStore((model.s1bq6 != null && model.s1bq7 != null) ?
                                NullSafe.multiply(NullSafe.Null.Zero, model.s1bq6, model.s1bq7) :
                                (model.s1bq8 == null ? 0 : model.s1bq8))}),
                        new DataInput("q14", new ValueStore[]{new NullableValueStore(model.s1bq10)}),
                        new DataInput("q15", new ValueStore[]{new NullableValueStore(model.s1bq11)}),
                        new DataInput("q16", new ValueStore[]{new NullableValueStore(model.s1bq12)}),
                        new DataInput("q17", new ValueStore[]{new NullableValueStore(model.s1bq13)}),

                        new DataInput(__.newLabel(__.getLabel("q18"), member.getName()), new ValueStore[]{new ValueStore(
                                NullSafe.sum(((model.s1bq6 != null && model.s1bq7 != null) ?
                                                NullSafe.multiply(model.s1bq6, model.s1bq7) :
                                                (model.s1bq8 == null ? 0 : model.s1bq8)),
                                        model.s1bq10, model.s1bq11, model.s1bq12, model.s1bq13))}).highlight()
                }));
            }
        }

        //Income from Employments (X)
        S12Map.Calculate GrandX = () -> (
                totalAnnualIncome[0] +
                        total2ndOccupationIncome[0] +
                        totalOtherIncome[0] +
                        totalWages[0] +
                        totalPension[0]
        );

        // Rows are numbered 3 to 7 so that the X line below can refer to them as "cell 3, 4, 5, 6
        // and 7".
        abList.add(new GroupInputGridData(__.newLabel("Household Total Income"), ColumnCount.DOUBLE, new DataInput[]{
                new DataInput(__.newLabel("<b>3.</b> Total Annual Income"), new ValueStore[]{new ValueStore(totalAnnualIncome[0])}),
                new DataInput(__.newLabel("<b>4.</b> Total 2nd Occupation Income"), new ValueStore[]{new ValueStore(total2ndOccupationIncome[0])}),
                new DataInput(__.newLabel("<b>5.</b> Total Other Work's Income"), new ValueStore[]{new ValueStore(totalOtherIncome[0])}),
                new DataInput(__.newLabel("<b>6.</b> Total Wages"), new ValueStore[]{new ValueStore(totalWages[0])}),
                new DataInput(__.newLabel("<b>7.</b> Pensions"), new ValueStore[]{new ValueStore(totalPension[0])})
        }));


        //Land Utilization and Non-Agricultural Establishment (Y)
        Integer[] c105 = {0}, c108 = {0}, c165 = {0}, c197 = {0}, c198 = {0},
                c286 = {0}, c287 = {0}, c288 = {0}, c289 = {0};

        // Section 10A
        List<S10AModel> s10a = mViewModel.getSectionEntriesFor(S10AModel.class, mViewModel.getFormContext());
        // A null or empty list leaves these four totals at 0.
        if (s10a != null && !s10a.isEmpty()) {
            for (S10AModel model : s10a) {
                // Four columns of every 10A entry are accumulated into c105, c108, c197 and c198.
                c105[0] = NullSafe.sum(c105[0], model.s10aq5);
                c108[0] = NullSafe.sum(c108[0], model.s10aq8a);
                c197[0] = NullSafe.sum(c197[0], model.s10aq40);
                c198[0] = NullSafe.sum(c198[0], model.s10aq41a);
            }
        }

        // Section 10B
        List<DomesticAnimalValue> s10b = mViewModel.getSectionEntriesFor(DomesticAnimalValue.class,
                mViewModel.getFormContext(), "code=165");
        // Only animal entries matching the "code=165" filter count toward c165.
        if (s10b != null && !s10b.isEmpty()) {
            for (DomesticAnimalValue model : s10b) {
                c165[0] = NullSafe.sum(c165[0], model.q3c);
            }
        }

        // Section 11B
        List<S11BModel> s11b = mViewModel.getSectionEntriesFor(S11BModel.class, mViewModel.getFormContext());
        // A null or empty list leaves c286 to c289 at 0.
        if (s11b != null && !s11b.isEmpty()) {
            for (S11BModel model : s11b) {
                c286[0] = NullSafe.sum(c286[0], model.s11bq3a);
                c287[0] = NullSafe.sum(c287[0], model.s11bq4a);
                c288[0] = NullSafe.sum(c288[0], model.s11bq5);
                c289[0] = NullSafe.sum(c289[0], model.s11bq6);
            }
        }

        //set up for Y
        S12Map.Calculate GrandY = () -> (
                NullSafe.sum(
                        c105[0], c108[0], c165[0], c197[0], c198[0],
                        c286[0], c287[0], c288[0], c289[0]
                )
        );

        // The next three grids list the nine Y components one by one before their total is shown.
        abList.add(new GroupInputGridData("q415h", ColumnCount.DOUBLE, new DataInput[]{
                new DataInput("q415", new ValueStore[]{new NullableValueStore(c105[0])}),
                new DataInput("q416", new ValueStore[]{new NullableValueStore(c108[0])})
        }));

        abList.add(new GroupInputGridData("q417h", ColumnCount.DOUBLE, new DataInput[]{
                new DataInput("q417", new ValueStore[]{new NullableValueStore(c165[0])}),
                new DataInput("q418", new ValueStore[]{new NullableValueStore(c197[0])}),
                new DataInput("q419", new ValueStore[]{new NullableValueStore(c198[0])})
        }));

        abList.add(new GroupInputGridData("q420h", ColumnCount.DOUBLE, new DataInput[]{
                new DataInput("q420", new ValueStore[]{new NullableValueStore(c286[0])}),
                new DataInput("q421", new ValueStore[]{new NullableValueStore(c287[0])}),
                new DataInput("q422", new ValueStore[]{new NullableValueStore(c288[0])}),
                new DataInput("q423", new ValueStore[]{new NullableValueStore(c289[0])})
        }));

        // Shows Y, the sum of all nine components, evaluated now that every loop has finished.
        abList.add(new DataInput("_q424", new ValueStore[]{new ValueStore(GrandY.calc(), 1)}));

        // X is the sum of the five household totals shown in the grid above.
        abList.add(new DataInput(__.newLabel("<b>X. Total Income reported in Employment</b><br />" +
                        "<small>Sum of cell 3, 4, 5, 6 and 7</small>"),
                new ValueStore[]{new ValueStore(GrandX.calc(), 1)}
        ));

        // Grand total is X plus Y. For example, X = 100000 and Y = 25000 give 125000.
        abList.add(new DataInput(__.newLabel("<bigger><b>GRAND TOTAL (X + Y)</b></bigger><br />" +
                        "<small>Sum of Income from Employment, Land Utilization and Non-Agricultural Establishment</small>"),
                new ValueStore[]{new ValueStore(GrandX.calc() + GrandY.calc(), 1)}
        ).highlight());


        //noinspection unchecked
        insertQuestion(__.makeDataInput(__.newLabel("Annual Household Income"), abList));


        //Annual Household's Expenditures

        S6Model s6a = getFromSection6("1000");
        // Each code should match at most one Section 6 entry; getFromSection6 returns null when
        // none matches.
        S6Model s6b = getFromSection6("2000");
        // Single-element arrays again let the GrandZ lambda capture these values.
        Integer[] c1000 = {0}, c2000 = {0};

        // A missing entry counts as 0; otherwise v2 is truncated to an int.
        c1000[0] = (s6a == null) ? 0 : s6a.v2.intValue();
        c2000[0] = (s6b == null) ? 0 : s6b.v2.intValue();

        // Z annualises the two amounts, code 1000 by 26 and code 2000 by 12. For example, 500 and
        // 2000 give 13000 + 24000 = 37000.
        S12Map.Calculate GrandZ = () -> (
                NullSafe.sum(
                        (NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26)),
                        (NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12))
                )
        );

        // Empties the list so that the expenditures group starts without the income items.
        abList.clear();

        // Each row pairs the stored amount with its annualised value, the same product GrandZ
        // uses.
        abList.add(new GroupInputGridData("q2a", ColumnCount.DOUBLE, new DataInput[]{
                new DataInput("q2a1", new ValueStore[]{new NullableValueStore(c1000[0])}),
                new DataInput("q2a2", new ValueStore[]{new NullableValueStore(NullSafe.multiply(NullSafe.Null.Zero, c1000[0], 26))})
        }));

        // Same layout as the row above, for code 2000 with factor 12.
        abList.add(new GroupInputGridData("q2b", ColumnCount.DOUBLE, new DataInput[]{
                new DataInput("q2b1", new ValueStore[]{new NullableValueStore(c2000[0])}),
                new DataInput("q2b2", new ValueStore[]{new NullableValueStore(NullSafe.multiply(NullSafe.Null.Zero, c2000[0], 12))})
        }));

        // Highlighted Z line, labelled as the sum of rows A and B above.
        abList.add(new DataInput(__.newLabel("<b>Z. TOTAL EXPENDITURES</b><br />(A + B)"),
                new ValueStore[]{new ValueStore(GrandZ.calc(), 1)}).highlight());


        //noinspection unchecked
        insertQuestion(__.makeDataInput(__.newLabel("Annual Household Expenditures"), abList));
    }


    /**
     * Looks up the Section 6 entry with the given code for the current form context. It returns
     * null when none exists, returns the entry when exactly one exists and throws otherwise.
     */
    private S6Model getFromSection6(String code) {
        List<S6Model> result = mViewModel.getSectionEntriesFor(S6Model.class, mViewModel.getFormContext(), "code=" + code);
        if (result == null || result.isEmpty())
            return null;

        if (result.size() == 1)
            return result.get(0);

        // The message carries the code, PCode and household number so that the duplicated entry
        // can be found.
        throw new RuntimeException("Section 6 has more than one result for" +
                " code=" + code + ", pcode=" + mViewModel.getFormContext().PCode + ", hhno=" + mViewModel.getFormContext().getHHNo());
    }

}
