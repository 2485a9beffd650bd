package pk.gov.rendanix.formbuilder.database.dao;

import pk.gov.rendanix.database.ModelBasedDatabaseHelper;
import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.models.LoginPayload;

/**
 * The stored logins of the main database.
 */
public class LoginDao {
	private final ModelBasedRepository mRepository;

	public LoginDao(ModelBasedRepository repository) {
		this.mRepository = repository;
	}

	/** Stores the payload, replacing the stored one of the same user and token. */
	public void setLoginPayload(LoginPayload payload) {
		mRepository.getDatabase().replace(payload);
	}

	/** Expires every stored login; the rows themselves stay. */
	public void logout() {
		ModelBasedDatabaseHelper db = mRepository.getDatabase();
		for (LoginPayload payload : db.selectRows(LoginPayload.class)) {
			payload.expire();
			db.update(payload);
		}
	}
}
