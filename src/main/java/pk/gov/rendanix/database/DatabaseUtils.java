package pk.gov.rendanix.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import pk.gov.rendanix.utils.latest.ExceptionReporter;

public class DatabaseUtils {

    /**
     * The public instance fields of a model, those of its superclasses first when asked for.
     */
    public static Field[] getAllFields(Class<?> model, boolean includeSuperclasses) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = model; c != null && c != Object.class; c = includeSuperclasses ? c.getSuperclass() : null) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !f.isSynthetic()) {
                    // a public field of a non-public model class is otherwise not readable
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            fields.addAll(0, own);
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Waits for the future; a failed or interrupted task is reported and gives null.
     */
    public static <T> T getFutureValue(Future<T> future) {
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            ExceptionReporter.handle(e);
            return null;
        }
    }

    // Reads column i as the given Java type; null when the column holds NULL or the type is unknown.
    static Object readColumn(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) return null;
        if (type == String.class) return c.getString(i);
        if (type == Integer.class || type == int.class) return c.getInt(i);
        if (type == Long.class || type == long.class) return c.getLong(i);
        if (type == Double.class || type == double.class) return c.getDouble(i);
        if (type == Float.class || type == float.class) return c.getFloat(i);
        if (type == Short.class || type == short.class) return c.getShort(i);
        if (type == Byte.class || type == byte.class) return (byte) c.getInt(i);
        if (type == Boolean.class || type == boolean.class) return c.getInt(i) != 0;
        if (type == Character.class || type == char.class) return c.getString(i).charAt(0);
        if (type == byte[].class) return c.getBlob(i);
        return null;
    }

    // Puts a field value into ContentValues under the column's name.
    static void putValue(ContentValues cv, String column, Object value) {
        if (value == null) cv.putNull(column);
        else if (value instanceof String) cv.put(column, (String) value);
        else if (value instanceof Integer) cv.put(column, (Integer) value);
        else if (value instanceof Long) cv.put(column, (Long) value);
        else if (value instanceof Double) cv.put(column, (Double) value);
        else if (value instanceof Float) cv.put(column, (Float) value);
        else if (value instanceof Short) cv.put(column, (Short) value);
        else if (value instanceof Byte) cv.put(column, (Byte) value);
        else if (value instanceof Boolean) cv.put(column, (Boolean) value);
        else if (value instanceof byte[]) cv.put(column, (byte[]) value);
        else cv.put(column, value.toString());
    }
}
