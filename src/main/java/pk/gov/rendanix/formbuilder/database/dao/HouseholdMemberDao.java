package pk.gov.rendanix.formbuilder.database.dao;

import pk.gov.rendanix.database.DatabaseUtils;
import pk.gov.rendanix.database.ModelBasedRepository;
import pk.gov.rendanix.formbuilder.models.RosterSection;

/**
 * Writes the household roster's members.
 */
public class HouseholdMemberDao<T extends RosterSection> {
	private final ModelBasedRepository mRepository;

	public HouseholdMemberDao(ModelBasedRepository repository, Class<T> model) {
		this.mRepository = repository;
	}

	/** The new member's aid, or -1 when the insert fails. */
	public long insert(T member) {
		Long aid = DatabaseUtils.getFutureValue(mRepository.insert(member));
		return aid == null ? -1 : aid;
	}
}
