/*
 * Keeps one repository per process, built on the first getInstance call; later calls ignore their
 * Application argument. Its single LoginDao is bound to this repository, and getDatabase asks
 * FormBuilderDatabase.getInstance each time rather than holding the database.
 */
package pk.gov.rendanix.formbuilder.database;

import android.app.Application;

import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.database.dao.LoginDao;

/**
 * Process-wide repository of the app's main database (logins, options, backups, usage).
 */
public class FormBuilderRepository extends ModelBasedRepository {
	private static FormBuilderRepository sInstance = null;
	private final Application mApplication;
	private final LoginDao mLoginDao;

	private FormBuilderRepository(Application application) {
		super(application);
		mApplication = application;
		mLoginDao = new LoginDao(this);
	}

	/**
	 * Synchronized so that two threads cannot both see null and build two repositories.
	 */
	public synchronized static FormBuilderRepository getInstance(Application application) {
		if (sInstance == null)
			sInstance = new FormBuilderRepository(application);
		return sInstance;
	}

	@Override
	public FormBuilderDatabase getDatabase() {
		return FormBuilderDatabase.getInstance(mApplication);
	}

	public LoginDao getLoginDao() {
		return mLoginDao;
	}
}
