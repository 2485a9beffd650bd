/*
 * Collects every stored row of a household across the survey model tables and lists which
 * households are complete. The login payload's gender picks either the male or the female model
 * list. Completion queries return keys of the form "hhno@PCode"; getAllCompletedHH splits them and
 * passes each household to getHouseholdData. That method queries each model class's table by PCode
 * and HHNo and returns the results keyed by the class's simple name. getQueries and getCols build
 * a separate SELECT script that renames columns.
 */
package pk.gov.rendanix.hies.database;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.models.AgricultureInput;
import pk.gov.rendanix.hies.models.CropProduction;
import pk.gov.rendanix.hies.models.DomesticAnimalValue;
import pk.gov.rendanix.hies.models.GeneralTransaction;
import pk.gov.rendanix.hies.models.HomeProduce;
import pk.gov.rendanix.hies.models.InformationModel;
import pk.gov.rendanix.hies.models.LivestockExpense;
import pk.gov.rendanix.hies.models.MaterialExpenseProductRevenue;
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
import pk.gov.rendanix.utils.ExceptionReporter;

public class HouseholdDataProvider {

	/**
	 * Model classes whose tables make up a male household record. Compared with the female list,
	 * it has the S5, S7, S8 and S9 models, S12Model and Transfer.
	 */
	public static final Class<?>[] sMaleDataModels = new Class[]{
			S0Model.class,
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
			Transfer.class,
			CropProduction.class,
			AgricultureInput.class,
			DomesticAnimalValue.class,
			HomeProduce.class,
			LivestockExpense.class,
			GeneralTransaction.class,
			MaterialExpenseProductRevenue.class,
	};

	/**
	 * Model classes for a female household record. Compared with the male list, it has the S3A,
	 * S3B and S4 models and __S12Model instead of S12Model.
	 */
	public static final Class<?>[] sFemaleDataModels = new Class[]{
			S0Model.class,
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
			S10AModel.class,
			S10BModel.class,
			S11AModel.class,
			S11BModel.class,
			__S12Model.class,
			InformationModel.class,
			CropProduction.class,
			AgricultureInput.class,
			DomesticAnimalValue.class,
			HomeProduce.class,
			LivestockExpense.class,
			GeneralTransaction.class,
			MaterialExpenseProductRevenue.class,
	};

	/**
	 * Merging both lists into a set means a model class shared by the two lists gets only one
	 * statement. HashSet iteration order is unspecified, so the order of statements in the script
	 * can vary.
	 */
	public static String getQueries() {
		Set<Class<?>> models = new HashSet<>();
		models.addAll(Arrays.asList(sMaleDataModels));
		models.addAll(Arrays.asList(sFemaleDataModels));

		StringBuilder sb = new StringBuilder();
		for (Class<?> model : models) {
			// Each statement reads all rows with ID above zero from the table named by the class's
			// simple name, and statements are separated by blank lines.
			sb.append("SELECT \n")
					.append((String.join(", ", getCols(model))))
					.append("\n FROM ")
					.append(model.getSimpleName())
					.append(" WHERE ID > 0")
					.append(";\n\n\n");
		}
		return sb.toString();
	}

	/**
	 * Builds one "name as [alias]" entry per field, each ending in a newline. The column name
	 * comes from the SerializedName annotation if present, otherwise from the field name.
	 */
	public static String[] getCols(Class<?> m) {
		Field[] fields = DatabaseUtils.getAllFields(m, true);
		String[] cols = new String[fields.length];
		for (int i = 0; i < fields.length; i++) {
			SerializedName sn = fields[i].getAnnotation(SerializedName.class);
			String name;
			if (sn != null) {
				name = sn.value();
			} else {
				name = fields[i].getName();
			}
			String n;
			// The alias is "c" plus whatever follows the first "Q", so "S1AQ05" becomes "c05";
			// names without a "Q" keep their full name as the alias.
			if (name.contains("Q")) {
				n = "c" + name.substring(name.indexOf("Q") + 1);
			} else {
				n = name;
			}

			// A leading "__" is put back on the alias, so "__S1Q2" becomes "__c2". A name without
			// "Q" such as "__x" already has it and ends up as "____x".
			if (name.startsWith("__")) {
				n = "__" + n;
			}
			cols[i] = name + " as [" + n + "]\n";
		}
		return cols;
	}

	/**
	 * Households count as completed here when InformationModel has a row with no sid, a non-null
	 * form_status and entry_status 2.
	 */
	public static List<Map<String, List<?>>> getAllCompletedHH(FormRepository mFormRepo) {
		try {
			String queryCompletedHH = "SELECT hhno||'@'||PCode FROM " + InformationModel.class.getSimpleName() +
					" WHERE sid is null AND form_status is not null AND entry_status=?";
			try (Cursor c = mFormRepo.getDatabase().getReadableDatabase()
					.rawQuery(queryCompletedHH, new String[]{String.valueOf(2)})
			) {
				List<String> list = new ArrayList<>();
				while (c.moveToNext()) {
					list.add(c.getString(0));
				}

				// Returns null, not an empty list, when there are no such households or no login
				// payload.
				if (list.isEmpty() || CustomApplication.getLoginPayload() == null) {
					return null;
				}

				List<Map<String, List<?>>> data = new ArrayList<>();
				for (String s : list) {
					String[] hh = s.split("@");
					// A non-numeric hhno makes parseInt throw. The catch below then reports the
					// error and the whole result becomes null.
					Integer hhNo = Integer.parseInt(hh[0]);
					String pcode = hh[1];
					data.add(getHouseholdData(mFormRepo, pcode, hhNo));
				}
				return data;
			}
		} catch (Exception e) {
			ExceptionReporter.handle(e);
		}
		return null;
	}

	/**
	 * Returns the raw "hhno@PCode" keys of S0Model rows with no sid and form_status 1 or 5, or an
	 * empty array if none match. Database errors are not caught here.
	 */
	public static String[] getSyncableCompletedHouseholds(FormRepository mFormRepo) {
		String queryCompletedHH = "SELECT hhno||'@'||PCode FROM " + S0Model.class.getSimpleName() +
				" WHERE sid is null AND (form_status=? OR form_status=?)";
		try (Cursor c = mFormRepo.getDatabase().getReadableDatabase()
				.rawQuery(queryCompletedHH, new String[]{
						"1",
						"5"
				})
		) {
			List<String> list = new ArrayList<>();
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}

			return list.toArray(new String[0]);
		}
	}

	/**
	 * Returns null when either key or the login payload is missing.
	 */
	public static Map<String, List<?>> getHouseholdData(FormRepository repo, String pcode, Integer hhNo) {
		if (pcode == null || hhNo == null || CustomApplication.getLoginPayload() == null) {
			return null;
		}
		// gender 1 selects the male model set
		return CustomApplication.getLoginPayload().gender == 1 ?
				getMaleHouseholdData(repo, pcode, hhNo) :
				getFemaleHouseholdData(repo, pcode, hhNo);
	}

	public static Map<String, List<?>> getMaleHouseholdData(FormRepository repo, String pcode, Integer hhNo) {
		Map<String, List<?>> data = new HashMap<>();

		for (Class<?> modelClass : sMaleDataModels) {
			// Keys are class simple names, which match the table names used elsewhere in this
			// class, and a name already present is not queried again.
			if (!data.containsKey(modelClass.getSimpleName())) {
				data.put(modelClass.getSimpleName(), getDataFor(repo, modelClass, pcode, hhNo));
			}
		}

		return data;
	}

	public static Map<String, List<?>> getFemaleHouseholdData(FormRepository repo, String pcode, Integer hhNo) {
		Map<String, List<?>> data = new HashMap<>();

		for (Class<?> modelClass : sFemaleDataModels) {
			if (!data.containsKey(modelClass.getSimpleName())) {
				data.put(modelClass.getSimpleName(), getDataFor(repo, modelClass, pcode, hhNo));
			}
		}

		return data;
	}

	/**
	 * Reads the rows of one model table that match both the household's PCode and its HHNo, with
	 * HHNo passed as a string argument.
	 */
	private static List<?> getDataFor(FormRepository mFormRepo, Class<?> modelClass, String pcode, Integer hhNo) {
		return mFormRepo.
				getDatabase().selectRows(
						modelClass,
						"PCode = ? AND HHNo = ?",
						new String[]{pcode, String.valueOf(hhNo)});
	}

}
