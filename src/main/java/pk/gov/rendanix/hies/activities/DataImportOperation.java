/*
 * Writes a map of model names to row lists into the database for the debug screen, showing a
 * progress dialog in preExecute that postExecute dismisses. Each model name is resolved to a Table
 * class, and every row map becomes a fresh instance filled through init and written with
 * replaceOrThrow. postExecute reports the outcome and disables the activity's import button after
 * success.
 */
package pk.gov.rendanix.hies.activities;

import java.util.List;
import java.util.Map;

import pk.gov.rendanix.database.IDatabaseOperation;
import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.formbuilder.models.Table;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.utils.StaticUtils;

class DataImportOperation implements IDatabaseOperation<Boolean> {

    final DebugActivity activity;
    final Map database;

    DataImportOperation(DebugActivity activity, Map database){
        this.activity = activity;
        this.database = database;
    }

    @Override
    public void preExecute() {
        StaticUtils.getHandler().post(() -> activity.mUXToolkit.showProgressDialogue("Importing Data..."));
    }

    @Override
    public Boolean execute(ModelBasedDatabaseHelper db) {
        for(Object model : database.keySet()){
            Class<?> modelClass = MetaManifest.getInstance().getModelClassByName((String) model);
            List<Map<String, Object>> modelData = (List<Map<String, Object>>) database.get(model);
            // Names with no rows, or whose class is not a Table, are skipped.
            if(modelData == null || !Table.class.isAssignableFrom(modelClass)) continue;
            for(Map<String, Object> map : modelData){
                try {
                    Table modelObj = (Table) modelClass.newInstance();
                    modelObj.init(map);
                    db.replaceOrThrow(modelObj);
                } catch (Exception e) {
                    // Any failure to build or write a row aborts the import at that row as a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    @Override
    public void postExecute(Boolean result) {
        activity.mUXToolkit.dismissProgressDialogue();
        if(result != null && result) {
            activity.mUXToolkit.alert("Success", "Data imported successfully");
            activity.btnImport.setEnabled(false);
        }
        else
            activity.mUXToolkit.alert("Error", "Something went wrong");
    }
}
