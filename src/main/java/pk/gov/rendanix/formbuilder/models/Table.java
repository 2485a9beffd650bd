package pk.gov.rendanix.formbuilder.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.annotations.PrimaryKey;
import pk.gov.rendanix.formbuilder.utils.ValueStore;

/**
 * Base of every stored model: the local key aid, the server's id sid (null until synced) and the
 * creation and update times in Unix seconds. Fields can be read and written by name.
 */
public class Table implements Serializable {

	@Expose @PrimaryKey
	public Long aid;
	@Expose
	public Long sid;
	@Expose
	public Long ts_created;
	@Expose
	public Long ts_updated;

	/**
	 * The field's value as a ValueStore, or null when the field holds null.
	 */
	public ValueStore get(String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Object value = getClass().getField(fieldName).get(this);
		if (value == null) return null;
		if (value instanceof Integer) return new ValueStore((Integer) value);
		if (value instanceof Long) return new ValueStore((long) (Long) value);
		if (value instanceof Double) return new ValueStore((Double) value);
		if (value instanceof Float) return new ValueStore((float) (Float) value);
		return new ValueStore(String.valueOf(value));
	}

	/**
	 * Stores the value converted to the field's type; a null or empty value stores null.
	 */
	public void set(String fieldName, ValueStore value) throws NoSuchFieldException, IllegalAccessException {
		Field field = getClass().getField(fieldName);
		Class<?> type = field.getType();
		Object converted;
		if (value == null || value.isEmpty()) converted = null;
		else if (type == Integer.class || type == int.class) converted = value.toInt();
		else if (type == Long.class || type == long.class) converted = value.toLong();
		else if (type == Double.class || type == double.class) converted = value.toDouble();
		else if (type == Float.class || type == float.class) converted = (float) value.toDouble();
		else if (type == Short.class || type == short.class) converted = (short) value.toInt();
		else if (type == Boolean.class || type == boolean.class) converted = value.toInt() != 0;
		else converted = value.toString();
		if (converted != null || !type.isPrimitive())
			field.set(this, converted);
	}

	/**
	 * Fills the fields from a map of values keyed by field name or by serialized name, as Gson
	 * reads them from JSON (numbers as Double).
	 */
	public void init(Map<String, Object> values) throws IllegalAccessException {
		for (Field field : DatabaseUtils.getAllFields(getClass(), true)) {
			SerializedName sn = field.getAnnotation(SerializedName.class);
			String key = values.containsKey(field.getName()) || sn == null ? field.getName() : sn.value();
			if (!values.containsKey(key)) continue;
			Object value = convert(values.get(key), field.getType());
			if (value != null || !field.getType().isPrimitive())
				field.set(this, value);
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) return null;
		if (type == String.class) return value.toString();
		if (type == Character.class || type == char.class) return value.toString().charAt(0);
		if (value instanceof Boolean) value = (Boolean) value ? 1 : 0;
		Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
		if (type == Integer.class || type == int.class) return number.intValue();
		if (type == Long.class || type == long.class) return number.longValue();
		if (type == Double.class || type == double.class) return number.doubleValue();
		if (type == Float.class || type == float.class) return number.floatValue();
		if (type == Short.class || type == short.class) return number.shortValue();
		if (type == Boolean.class || type == boolean.class) return number.intValue() != 0;
		return value;
	}

	/**
	 * True when the other model is of the same class and holds equal values in every field, except
	 * the excluded ones and ts_updated (a time of writing, not data).
	 */
	public boolean isSame(Object other, String... excludedFields) {
		if (other == null || other.getClass() != getClass()) return false;
		List<String> excluded = Arrays.asList(excludedFields);
		try {
			for (Field field : DatabaseUtils.getAllFields(getClass(), true)) {
				if (field.getName().equals("ts_updated") || excluded.contains(field.getName())) continue;
				if (!Objects.equals(field.get(this), field.get(other))) return false;
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		return true;
	}

	/**
	 * Gives a model that has not been stored yet its creation and update times.
	 */
	public void setupDataIntegrity() {
		long now = System.currentTimeMillis() / 1000;
		if (ts_created == null) ts_created = now;
		if (ts_updated == null) ts_updated = now;
	}
}
