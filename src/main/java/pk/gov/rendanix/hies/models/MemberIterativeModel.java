/*
 * Base class for iterative member rows. Its package-private constructor sets oid from
 * CustomApplication.getUsername() and limits subclasses to this package.
 */
package pk.gov.rendanix.hies.models;

import pk.gov.rendanix.formbuilder.models.SectionMemberIterativeModel;
import pk.gov.rendanix.hies.CustomApplication;

public class MemberIterativeModel extends SectionMemberIterativeModel {

    MemberIterativeModel(){
        oid = CustomApplication.getUsername();
    }
}
