/*
 * Base for form section activities that supplies the shared error statements, the meta manifest
 * and a SectionViewModel. It also builds each subclass's top container as soon as the superclass
 * onCreate returns.
 */
package pk.gov.rendanix.hies.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;

import pk.gov.rendanix.formbuilder.core.ActivitySection;
import pk.gov.rendanix.formbuilder.core.IErrorStatementProvider;
import pk.gov.rendanix.formbuilder.core.IMetaManifest;
import pk.gov.rendanix.formbuilder.core.ViewModelSection;
import pk.gov.rendanix.hies.R;
import pk.gov.rendanix.hies.meta.ErrorStatements;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.viewmodels.SectionViewModel;
import pk.gov.rendanix.utils.DateFormatter;

public abstract class Section extends ActivitySection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Call initial data load method
        this.loadTopContainer();
    }

    @Override
    protected IErrorStatementProvider constructErrorStatementProvider() {
        return ErrorStatements.getInstance();
    }

    @Override
    protected IMetaManifest constructMetaManifest() {
        return MetaManifest.getInstance();
    }

    @Override
    protected ViewModelSection constructViewModel() {
        // A provider scoped to this activity returns the same SectionViewModel instance across
        // configuration changes.
        return new ViewModelProvider(this).get(SectionViewModel.class);
    }

    @Override
    public String getApplicationVersion() {
        // Only the literal "(-)" in app_version is replaced, by the calendar's year wrapped in
        // parentheses; a version string without it is returned unchanged.
        return this.getString(R.string.app_version).replace("(-)", "(" + DateFormatter.calendar.get(Calendar.YEAR) + ")");
    }
}
