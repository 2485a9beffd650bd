/*
 * Lets a ValueStore hold null. Each setter passes a non-null argument to the matching ValueStore
 * setter and otherwise sets mStoredValue to null directly. Each constructor first calls super with
 * an empty string and then replaces that with the given value.
 */
package pk.gov.rendanix.formbuilder.utils;

public class NullableValueStore extends ValueStore {

    public NullableValueStore(String val) {
        super("");
        // The string goes straight into the field instead of through setValue(String), so the
        // superclass setter never sees it, whether it is null or not.
        this.mStoredValue = val;
    }

    public NullableValueStore(Boolean val) {
        super("");
        this.setValue(val);
    }

    public NullableValueStore(Integer val) {
        super("");
        this.setValue(val);
    }

    public NullableValueStore(Long val) {
        super("");
        this.setValue(val);
    }

    public NullableValueStore(Double val) {
        super("");
        this.setValue(val);
    }

    public NullableValueStore(Float val) {
        super("");
        this.setValue(val);
    }

    public NullableValueStore(Character val) {
        super("");
        this.setValue(val);
    }

    /**
     * Copies from another store. A null store leaves this one holding null rather than the empty
     * string from super.
     */
    public NullableValueStore(ValueStore val) {
        super("");
        this.setValue(val);
    }

    @Override
    public void setValue(String str) {
        // A null argument is stored as null instead of being handed to the superclass setter.
        if (str != null)
            super.setValue(str);
        else
            this.mStoredValue = null;
    }

    public void setValue(Boolean val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Short val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Integer val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Long val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Double val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Float val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    public void setValue(Character val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }

    /**
     * Java picks among these overloads by static type, so a bare null literal is ambiguous and
     * will not compile. It needs a cast such as (Integer) null.
     */
    @Override
    public void setValue(ValueStore val) {
        if (val != null)
            super.setValue(val);
        else
            this.mStoredValue = null;
    }
}
