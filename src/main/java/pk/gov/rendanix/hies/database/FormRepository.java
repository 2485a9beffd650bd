/*
 * A single, lazily created repository opens the form database for the logged-in user and hands out
 * three DAOs, each built on this repository. The database comes from the login payload together
 * with the meta manifest chosen by the payload's gender. The replace and replaceOrThrow overrides
 * stamp ts_updated with the current Unix time on Table rows before passing them to the base class.
 */
package pk.gov.rendanix.hies.database;

import android.app.Application;

import java.util.List;
import java.util.concurrent.Future;

import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.database.FormDatabase;
import pk.gov.rendanix.formbuilder.database.dao.HouseholdMemberDao;
import pk.gov.rendanix.formbuilder.models.LoginPayload;
import pk.gov.rendanix.formbuilder.models.Table;
import pk.gov.rendanix.hies.CustomApplication;
import pk.gov.rendanix.hies.database.dao.AssignmentsDao;
import pk.gov.rendanix.hies.database.dao.UtilsDao;
import pk.gov.rendanix.hies.meta.MetaManifest;
import pk.gov.rendanix.hies.models.S1AModel;
import pk.gov.rendanix.utils.SystemUtils;

public class FormRepository extends ModelBasedRepository {
	private static FormRepository sInstance = null;
	/**
	 * Static but assigned in the constructor, so it refers to the database opened for the first
	 * login payload.
	 */
	private static FormDatabase mFormDatabase = null;
	private final UtilsDao mUtilsDao;
	private final AssignmentsDao mAssignmentDao;
	private final HouseholdMemberDao<S1AModel> mHouseholdMemberDao;

	/**
	 * The payload must be non-null because its gender field is read to choose the meta manifest.
	 */
	private FormRepository(Application context, LoginPayload payload) {
		super(context);
		mFormDatabase = FormDatabase.getInstance(
				context.getApplicationContext(),
				payload, MetaManifest.getInstance(payload.gender));
		mUtilsDao = new UtilsDao(this);
		mAssignmentDao = new AssignmentsDao(this);
		mHouseholdMemberDao = new HouseholdMemberDao<>(this, S1AModel.class);
	}

	/**
	 * The first call builds the instance with whatever login payload is current; later calls
	 * return that same instance even if the payload has changed.
	 */
	public static FormRepository getInstance(Application context) {
		if (sInstance == null) {
			sInstance = new FormRepository(context, CustomApplication.getLoginPayload());
		}
		return sInstance;
	}


	@Override
	public FormDatabase getDatabase() {
		return mFormDatabase;
	}

	public UtilsDao getUtilsDao() {
		return mUtilsDao;
	}

	public AssignmentsDao getAssignmentDao() {
		return mAssignmentDao;
	}

	public HouseholdMemberDao<S1AModel> getHouseholdMemberDao() {
		return mHouseholdMemberDao;
	}

	@Override
	public Future<Long> replace(Object object) {
		if (object instanceof Table) {
			((Table) object).ts_updated = SystemUtils.getUnixTs();
		}
		return super.replace(object);
	}

	@Override
	public Future<Long> replaceOrThrow(Object object) {
		if (object instanceof Table) {
			((Table) object).ts_updated = SystemUtils.getUnixTs();
		}
		return super.replaceOrThrow(object);
	}

	@Override
	public Future<List<Long>> replace(Object[] object) {
		// Only the first element's type decides whether the whole array is stamped, so the array
		// must be non-empty. If the first element is a Table, every other element must be one too,
		// or the cast fails. Each row gets its own getUnixTs call.
		if (object[0] instanceof Table) {
			for (Object o : object) {
				((Table) o).ts_updated = SystemUtils.getUnixTs();
			}
		}
		return super.replace(object);
	}

	@Override
	public Future<List<Long>> replaceOrThrow(Object[] object) {
		if (object[0] instanceof Table) {
			for (Object o : object) {
				((Table) o).ts_updated = SystemUtils.getUnixTs();
			}
		}
		return super.replaceOrThrow(object);
	}
}
