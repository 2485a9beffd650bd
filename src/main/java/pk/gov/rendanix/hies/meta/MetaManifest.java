/*
 * Supplies the survey form layout for the logged-in enumerator, chosen by a gender code of 1 or 2:
 * parallel arrays of section activities, their model classes and their display labels, stored in
 * maps keyed by that code. A single instance is created lazily and writes the gender into a static
 * field. Every lookup appends that field to a map key, so the first getInstance call fixes which
 * module all later calls see. Labels, section classes and models are matched by shared array
 * position, so a label lookup yields an index that then picks a section or a model. It also
 * provides a schema version total, household counts per region and relationship labels.
 */
package pk.gov.rendanix.hies.meta;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pk.gov.rendanix.database.annotations.Table;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.models.FormContext;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.activities.FormBeginnerActivity;
import pk.gov.rendanix.hies.activities.FormMenuActivity;
import pk.gov.rendanix.hies.activities.InformationActivity;
import pk.gov.rendanix.hies.activities.MergeBalanceSheetActivity;
import pk.gov.rendanix.hies.activities.MergeRosterActivity;
import pk.gov.rendanix.hies.activities.SelectHouseholdActivity;
import pk.gov.rendanix.hies.activities.ZeroSectionActivity;
import pk.gov.rendanix.hies.activities.sections.S10AActivity;
import pk.gov.rendanix.hies.activities.sections.S10BActivity;
import pk.gov.rendanix.hies.activities.sections.S11AActivity;
import pk.gov.rendanix.hies.activities.sections.S11BActivity;
import pk.gov.rendanix.hies.activities.sections.S12Activity;
import pk.gov.rendanix.hies.activities.sections.S1AActivity;
import pk.gov.rendanix.hies.activities.sections.S1BActivity;
import pk.gov.rendanix.hies.activities.sections.S2ABActivity;
import pk.gov.rendanix.hies.activities.sections.S2CActivity;
import pk.gov.rendanix.hies.activities.sections.S3AActivity;
import pk.gov.rendanix.hies.activities.sections.S3BActivity;
import pk.gov.rendanix.hies.activities.sections.S3CActivity;
import pk.gov.rendanix.hies.activities.sections.S3DActivity;
import pk.gov.rendanix.hies.activities.sections.S4AActivity;
import pk.gov.rendanix.hies.activities.sections.S4BActivity;
import pk.gov.rendanix.hies.activities.sections.S4CActivity;
import pk.gov.rendanix.hies.activities.sections.S4DActivity;
import pk.gov.rendanix.hies.activities.sections.S4EActivity;
import pk.gov.rendanix.hies.activities.sections.S5AActivity;
import pk.gov.rendanix.hies.activities.sections.S5BActivity;
import pk.gov.rendanix.hies.activities.sections.S5CActivity;
import pk.gov.rendanix.hies.activities.sections.S5DActivity;
import pk.gov.rendanix.hies.activities.sections.S6AActivity;
import pk.gov.rendanix.hies.activities.sections.S6BActivity;
import pk.gov.rendanix.hies.activities.sections.S6CActivity;
import pk.gov.rendanix.hies.activities.sections.S6DActivity;
import pk.gov.rendanix.hies.activities.sections.S6EActivity;
import pk.gov.rendanix.hies.activities.sections.S7Activity;
import pk.gov.rendanix.hies.activities.sections.S8Activity;
import pk.gov.rendanix.hies.activities.sections.S9AActivity;
import pk.gov.rendanix.hies.activities.sections.S9BActivity;
import pk.gov.rendanix.hies.models.AgricultureInput;
import pk.gov.rendanix.hies.models.CropProduction;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.FormStatus;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.HomeProduce;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.LivestockExpense;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
import pk.gov.rendanix.hies.models.PCD_FO;
import pk.gov.rendanix.hies.models.S0Model;
import pk.gov.rendanix.hies.models.S10AModel;
import pk.gov.rendanix.hies.models.S10BModel;
import pk.gov.rendanix.hies.models.S11AModel;
import pk.gov.rendanix.hies.models.S11BModel;
import pk.gov.rendanix.hies.models.S12Model;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.hies.models.S1BModel;
import pk.gov.rendanix.hies.models.S2ABModel;
import pk.gov.rendanix.hies.models.S2CModel;
import pk.gov.rendanix.hies.models.S3AModel;
import pk.gov.rendanix.hies.models.S3BModel;
import pk.gov.rendanix.hies.models.S3CModel;
import pk.gov.rendanix.hies.models.S3DModel;
import pk.gov.rendanix.hies.models.S4AModel;
import pk.gov.rendanix.hies.models.S4BModel;
import pk.gov.rendanix.hies.models.S4CModel;
import pk.gov.rendanix.hies.models.S4DModel;
import pk.gov.rendanix.hies.models.S4EModel;
import pk.gov.rendanix.hies.models.S5AModel;
import pk.gov.rendanix.hies.models.S5BModel;
import pk.gov.rendanix.hies.models.S5CModel;
import pk.gov.rendanix.hies.models.S5DModel;
import pk.gov.rendanix.hies.models.S6Model;
import pk.gov.rendanix.hies.models.S7Model;
import pk.gov.rendanix.hies.models.S8Model;
import pk.gov.rendanix.hies.models.S9AModel;
import pk.gov.rendanix.hies.models.S9BModel;
import pk.gov.rendanix.hies.models.Transfer;
import pk.gov.rendanix.hies.models.__S12Model;
import pk.gov.rendanix.hies.models.__S1AModel;
import pk.gov.rendanix.hies.models.online.Assignment;
import pk.gov.rendanix.hies.models.online.Assignment2;
import pk.gov.rendanix.hies.models.online.Assignment3;
import pk.gov.rendanix.hies.models.online.BlockBoundary;

/**
 * Keeps no per-instance state; the tables and the gender are static, and the instance exists to
 * implement the manifest interface.
 */
public class MetaManifest implements IMetaManifest {

    /**
     * Built lazily by either getInstance overload and never reset here, so whichever call comes
     * first decides the gender for the rest of the process.
     */
    private static MetaManifest INSTANCE;
    /**
     * Module selector appended to every map key; only keys ending in 1 and 2 are filled, so any
     * other value makes the map lookups return null.
     */
    private static int mEnumeratorGender;
    /**
     * Base added to the summed table versions in getVersion, so changing it alters the reported
     * version even when no model changes.
     */
    private static final int mVersion = 275;

    /* Start :: Edit this section on addition and alteration of sections */
    public static final String[] form_status = {"Pending", "Form Started", "Form Opened", "Completed",
            "Partially Refused", "Refused", "Non-Contacted", "Replaced"};
    /**
     * Indexed by region code: 1 reads as rural, 2 and 3 both read as urban, and 0 gives an empty
     * label.
     */
    public static final String[] region = {"", "Rural", "Urban", "Urban"};
    public static final String[] block_status = {"Not Started", "Incomplete", "Completed", "Synced", "Partially Synced"};
    public static final String[] backupType = {"Manual", "Automatic"};
    /**
     * Indexed by gender code so that 1, 2 and 3 map directly; position 0 is a blank placeholder.
     */
    public static final String[] gender = {"", "Male", "Female", "Transgender"};

    /**
     * Keys are a prefix plus the gender code: sec_N holds section activities and mod_N their
     * models, with position i in mod_N belonging to section i in sec_N.
     */
    private static final HashMap<String, Class<?>[]> classMap = new HashMap<>();
    /**
     * ide_N holds the section labels and must keep the same length and order as sec_N, because
     * isValidIndex bounds label lookups by the section array.
     */
    private static final HashMap<String, String[]> stringMap = new HashMap<>();

    static {
        // male
        classMap.put("sec_1", new Class<?>[]{
                FormBeginnerActivity.class,
                ZeroSectionActivity.class,
                FormMenuActivity.class,
                S1AActivity.class,
                S1BActivity.class,
                S2ABActivity.class,
                S2CActivity.class,
                S3CActivity.class,
                S3DActivity.class,
                S5AActivity.class,
                S5BActivity.class,
                S5CActivity.class,
                S5DActivity.class,
                S6CActivity.class,
                S6DActivity.class,
                S6EActivity.class,
                S7Activity.class,
                S8Activity.class,
                S9AActivity.class,
                S9BActivity.class,
                S10AActivity.class,
                S10BActivity.class,
                S11AActivity.class,
                S11BActivity.class,
                S12Activity.class,
                InformationActivity.class,
                MergeBalanceSheetActivity.class,
                MergeRosterActivity.class});
        // The first 28 entries line up with sec_1: FormStatus sits opposite FormMenuActivity, and
        // S6Model appears three times opposite sections 6C, 6D and 6E. __S12Model and __S1AModel
        // sit opposite the two merge screens. Entries from Transfer onward have no section and are
        // reached only through getModels or getAllModels.
        classMap.put("mod_1", new Class<?>[]{
                PCD_FO.class,
                S0Model.class,
                FormStatus.class,
                S1AModel.class,
                S1BModel.class,
                S2ABModel.class,
                S2CModel.class,
                S3CModel.class,
                S3DModel.class,
                S5AModel.class,
                S5BModel.class,
                S5CModel.class,
                S5DModel.class,
                S6Model.class,
                S6Model.class,
                S6Model.class,
                S7Model.class,
                S8Model.class,
                S9AModel.class,
                S9BModel.class,
                S10AModel.class,
                S10BModel.class,
                S11AModel.class,
                S11BModel.class,
                S12Model.class,
                InformationModel.class,
                __S12Model.class,
                __S1AModel.class,
                Transfer.class,
                CropProduction.class,
                AgricultureInput.class,
                DomesticAnimalValue.class,
                HomeProduce.class,
                LivestockExpense.class,
                GeneralTransaction.class,
                MaterialExpenseProductRevenue.class,
                FormContext.class,
                Assignment.class,
                Assignment2.class,
                Assignment3.class,
                BlockBoundary.class
        });

        // Twenty-eight labels matching sec_1 by position. 'Close Form' is the label for
        // InformationActivity, and matching against these labels ignores case.
        stringMap.put("ide_1", new String[]{
                "Form Beginning",
                "Zero Section",
                "Form Menu",
                "1A. Roster",
                "1B. Employment",
                "2AB. Education",
                "2C. ICT",
                "3C. Malaria, HB, TB",
                "3D. Health Expenditure",
                "5A. Housing",
                "5B. WASH",
                "5C. Waste Management",
                "5D. FIES",
                "6C. Monthly Consumption",
                "6D. Yearly Consumption (Non Durable)",
                "6E. Monthly Consumption (Durable)",
                "7. Household Assets",
                "8. Transfers & Receipts",
                "9A. Building Land Owned",
                "9B. Financial Assets",
                "10A. Agricultural Sheet",
                "10B. Live Stock Sheet",
                "11A. Non Agriculture Sheet",
                "11B. Non Agriculture Sheet",
                "12. Balance Sheet",
                "Close Form",
                "Merge Balance Sheet",
                "Merge Roster"

        });

        // female
        classMap.put("sec_2", new Class<?>[]{
                FormBeginnerActivity.class,
                ZeroSectionActivity.class,
                FormMenuActivity.class,
                S1AActivity.class,
                S1BActivity.class,
                S2ABActivity.class,
                S2CActivity.class,
                S3AActivity.class,
                S3BActivity.class,
                S3CActivity.class,
                S3DActivity.class,
                S4AActivity.class,
                S4BActivity.class,
                S4CActivity.class,
                S4DActivity.class,
                S4EActivity.class,
                S6AActivity.class,
                S6BActivity.class,
                S10AActivity.class,
                S10BActivity.class,
                S11AActivity.class,
                S11BActivity.class,
                S12Activity.class,
                InformationActivity.class,
                MergeBalanceSheetActivity.class,
                MergeRosterActivity.class
        });

        // Aligned with sec_2 for its first 26 entries. Here S12Activity at position 22 pairs with
        // __S12Model, while S12Model sits after FormContext, where no section index reaches it.
        classMap.put("mod_2", new Class<?>[]{
                PCD_FO.class,
                S0Model.class,
                FormStatus.class,
                S1AModel.class,
                S1BModel.class,
                S2ABModel.class,
                S2CModel.class,
                S3AModel.class,
                S3BModel.class,
                S3CModel.class,
                S3DModel.class,
                S4AModel.class,
                S4BModel.class,
                S4CModel.class,
                S4DModel.class,
                S4EModel.class,
                S6Model.class,
                S6Model.class,
                S10AModel.class,
                S10BModel.class,
                S11AModel.class,
                S11BModel.class,
                __S12Model.class,
                InformationModel.class,
                __S12Model.class,
                __S1AModel.class,
                CropProduction.class,
                AgricultureInput.class,
                DomesticAnimalValue.class,
                HomeProduce.class,
                LivestockExpense.class,
                GeneralTransaction.class,
                MaterialExpenseProductRevenue.class,
                FormContext.class,
                S12Model.class,
                Assignment.class,
                Assignment2.class,
                Assignment3.class,
                BlockBoundary.class
        });

        // Twenty-six labels matching sec_2 by position, so 'Merge Roster' is index 25 here but 27
        // in ide_1; a stored index has a different meaning in each module.
        stringMap.put("ide_2", new String[]{
                "Form Beginning",
                "Zero Section",
                "Form Menu",
                "1A. Roster",
                "1B. Employment",
                "2AB. Education",
                "2C. ICT",
                "3A. Diarrhoea",
                "3B. Immunization",
                "3C. Malaria, HB, TB",
                "3D. Health Expenditure",
                "4A. Pregnancy History",
                "4B. Maternity History",
                "4C. Family Planning",
                "4D. Pre & Post Natal Care",
                "4E. Women in Decision Making",
                "6A. Fortnightly Consumption",
                "6B. Monthly Consumption",
                "10A. Agricultural Sheet",
                "10B. Live Stock Sheet",
                "11A. Non Agriculture Sheet",
                "11B. Non Agriculture Sheet",
                "12. Total Income & Expenditure",
                "Close Form",
                "Merge Balance Sheet",
                "Merge Roster"
        });
    }
    /* End :: Edit this section add and alter sections*/

    private static final String[] relationship =
            {"", "Head", "Spouse",
                    "Son / Daughter", "Grandchild", "Father / Mother",
                    "Brother / Sister", "Nephew / Niece", "Son / Daughter in-law",
                    "Brother / Sister in-law", "Father / Mother in-law", "Grandfather / Grandmother",
                    "Uncle / Aunt", "Servant / their relatives", "Other"};

    /**
     * Private, so instances come only from getInstance; it writes the static gender field that the
     * lookups read.
     */
    private MetaManifest(int enumeratorGender) {
        mEnumeratorGender = enumeratorGender;
    }

    /**
     * Reads the login payload's gender only when no instance exists yet; later calls return the
     * existing instance without touching the payload.
     */
    public static IMetaManifest getInstance() {
        if (INSTANCE == null) {
            LoginPayload loginPayload = CustomApplication.getLoginPayload();
            INSTANCE = new MetaManifest(loginPayload.gender);
        }
        return INSTANCE;
    }

    /**
     * The argument is used only when no instance exists. If one was already built with gender 1, a
     * call with 2 still returns the gender-1 manifest.
     */
    public static IMetaManifest getInstance(int enumeratorGender) {
        if (INSTANCE == null) {
            INSTANCE = new MetaManifest(enumeratorGender);
        }
        return INSTANCE;
    }

    /**
     * Region 1 gives 16 households; every other code, including 2, 3 and unexpected values such as
     * 0, gives 12.
     */
    public static int getNumberOfHouseholds(int region) {
        switch (region) {
            case 1: // rural
                return 16;
            default: // urban
                return 12;
        }
    }


    /**
     * Combines both modules regardless of the current gender, for callers that must handle every
     * table.
     */
    public Class<?>[] getAllModels() {
        Set<Class<?>> allModels = new HashSet<>();
        // The set drops repeats, such as S6Model and classes shared by both modules. The result
        // lists each class once, in no defined order.
        allModels.addAll(Arrays.asList(classMap.get("mod_1")));
        allModels.addAll(Arrays.asList(classMap.get("mod_2")));
        return allModels.toArray(new Class<?>[0]);
    }

    /**
     * Linear scan over the current module's labels that ignores case and returns the first
     * matching position, or -1. With gender 2, '3a. diarrhoea' gives 7.
     */
    private int getSectionNumberFromIdentifier(String identifier) {
        for (int i = 0; i < stringMap.get("ide_" + mEnumeratorGender).length; i++) {
            if (stringMap.get("ide_" + mEnumeratorGender)[i].equalsIgnoreCase(identifier)) return i;
        }
        return -1;
    }

    /**
     * Gets the models of the current enumerator's module.
     *
     * @return Class objects of the module's models
     */
    @Override
    public Class[] getModels() {
        // Returns the stored array itself, repeats included, so a caller that writes into it
        // changes the table for every later lookup.
        return classMap.get("mod_" + mEnumeratorGender);
    }


    /**
     * Every section has an identifier which is used as a label at the NavigationView section and as
     * a 'section' entry within a module
     *
     * @return list of all identifier for sections
     */
    @Override
    public String[] getSectionIdentifiers() {
        // Returns the stored label array rather than a copy, so edits by a caller reach every
        // later lookup.
        return stringMap.get("ide_" + mEnumeratorGender);
    }

    /**
     * Finds a section from its identifier. Identifiers are meant to be unique, otherwise only the
     * first matching section will be returned
     *
     * @param sectionIdentifier label for the section to read
     * @return returns the class of Section
     */
    @Override
    public Class getSection(String sectionIdentifier) {
        // Resolves label to index to class. A label missing from the current module, such as '5B.
        // WASH' under gender 2, gives -1 and so null.
        int sectionNumber = getSectionNumberFromIdentifier(sectionIdentifier);
        if (sectionNumber != -1) {
            return getSection(sectionNumber);
        } else {
            return null;
        }
    }

    /**
     * Finds a Model from its identifier. Identifiers are meant to be unique, otherwise only the
     * first matching model will be returned
     *
     * @param modelIdentifier label for the model to read
     * @return returns the class of Model
     */
    @Override
    public Class getModel(String modelIdentifier) {
        // The lookup goes by section label, and the model returned is the one at the same
        // position. For gender 1, '5B. WASH' gives index 10 and so S5BModel.
        int sectionNumber = getSectionNumberFromIdentifier(modelIdentifier);
        if (sectionNumber != -1) {
            return getModel(sectionNumber);
        } else {
            return null;
        }
    }

    /**
     * Sums the Table annotation versions over the current module's list and adds mVersion. A class
     * listed twice counts twice, so S6Model's version is added three times for gender 1 and
     * __S12Model's twice for gender 2.
     */
    @Override
    public int getVersion() {
        int version = 0;
        for (Class<?> model : getModels()) {
            Table tableAnnotations = model.getAnnotation(Table.class);
            // Models without a Table annotation contribute nothing; if none had one, the result
            // would be 275.
            if (tableAnnotations != null) {
                version += tableAnnotations.version();
            }
        }
        return version + mVersion;
    }

    /**
     * Gets the section's class from its order in section array
     *
     * @param SectionNumber order of section in array of sections
     * @return the Section's class
     */
    @Override
    public Class getSection(int SectionNumber) {
        // Bounds are checked against the section array, so a negative or too-large number yields
        // null instead of an array exception.
        if (isValidIndex(SectionNumber)) {
            return classMap.get("sec_" + mEnumeratorGender)[SectionNumber];
        } else {
            return null;
        }
    }

    /**
     * Gets a model's class from its order in model array
     *
     * @param ModuleNumber order of model in array of models
     * @return the Model's class
     */
    @Override
    public Class getModel(int ModuleNumber) {
        // The index is checked against the section array, not the longer model array. For gender
        // 1, getModel(28) is null even though mod_1 has an entry there.
        if (isValidIndex(ModuleNumber)) {
            return classMap.get("mod_" + mEnumeratorGender)[ModuleNumber];
        } else {
            return null;
        }
    }

    /**
     * Every section has an identifier which is used as a label at the NavigationView section and as
     * a 'section' entry within a module
     *
     * @param SectionNumber index of identifier needed to be read
     * @return the identifier of the specific index
     */
    @Override
    public String getSectionIdentifier(int SectionNumber) {
        // Uses the section bound, which holds because each ide_N has the same length as its sec_N.
        if (isValidIndex(SectionNumber)) {
            return stringMap.get("ide_" + mEnumeratorGender)[SectionNumber];
        } else {
            return null;
        }
    }

    /**
     * Gets the section number from the section class
     *
     * @param class_ class of the section
     * @return order in section array, -1 if not found
     */
    @Override
    public int getSectionNumberFromClass(Class<?> class_) {
        // Searches only the current module, so a class absent there, such as S7Activity under
        // gender 2, gives -1.
        Class<?>[] sections = classMap.get("sec_" + mEnumeratorGender);
        for (int i = 0; i < sections.length; i++) {
            // Returns the first match; no section class repeats in either array, so the position
            // found is unique.
            if (class_.equals(sections[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds if a particular index is within the bounds in section array
     *
     * @param index order in section array to be checked for
     * @return true if within bounds
     */
    @Override
    public boolean isValidIndex(int index) {
        // Valid means 0 through length-1 of the current section array: 0 to 27 for gender 1 and 0
        // to 25 for gender 2.
        return index < classMap.get("sec_" + mEnumeratorGender).length && index > -1;
    }

    @Override
    public Class<?> getRosterSection() {
        // Returns the model class behind section '1A. Roster', not an activity.
        return S1AModel.class;
    }

    @Override
    public Class<?> getStarterActivity() {
        // The household selection screen is the entry point and lies outside both section arrays,
        // so getSectionNumberFromClass returns -1 for it.
        return SelectHouseholdActivity.class;
    }

    @Override
    public String getRelationshipLabel(int code, int gender) {
        // gender 1 = male, 2 = female; other genders fall back to the combined label
        switch (code) {
            // Each gendered case returns only for gender 1 or 2. Otherwise there is no break, so
            // control falls through the later cases, which fail the same test, down to default.
            // For code 2 with gender 3 this gives relationship[2], 'Spouse'.
            case 2:
                if (gender == 1) {
                    return "Husband";
                } else if (gender == 2) {
                    return "Wife";
                }
            case 3:
                if (gender == 1) {
                    return "Son";
                } else if (gender == 2) {
                    return "Daughter";
                }
            case 5:
                if (gender == 1) {
                    return "Father";
                } else if (gender == 2) {
                    return "Mother";
                }
            case 6:
                if (gender == 1) {
                    return "Brother";
                } else if (gender == 2) {
                    return "Sister";
                }
            case 7:
                if (gender == 1) {
                    return "Nephew";
                } else if (gender == 2) {
                    return "Niece";
                }
            case 8:
                if (gender == 1) {
                    return "Son in-law";
                } else if (gender == 2) {
                    return "Daughter in-law";
                }
            case 9:
                if (gender == 1) {
                    return "Brother in-law";
                } else if (gender == 2) {
                    return "Sister in-law";
                }
            case 10:
                if (gender == 1) {
                    return "Father in-law";
                } else if (gender == 2) {
                    return "Mother in-law";
                }
            case 11:
                if (gender == 1) {
                    return "Grandfather";
                } else if (gender == 2) {
                    return "Grandmother";
                }
            case 12:
                if (gender == 1) {
                    return "Uncle";
                } else if (gender == 2) {
                    return "Aunt";
                }
            default:
                // Codes 1, 4, 13 and 14 reach here directly and get the combined label. The array
                // covers codes 0 to 14, and 0 gives an empty string.
                return relationship[code];
        }
    }
}
