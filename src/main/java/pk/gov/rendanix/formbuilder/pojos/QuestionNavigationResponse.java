/*
 * Immutable pair of an int status code and a ValueStore data code, set once in the constructor and
 * read through getters.
 */
package pk.gov.rendanix.formbuilder.pojos;

import pk.gov.rendanix.formbuilder.utils.ValueStore;

public class QuestionNavigationResponse
{
    private int sCode;
    private ValueStore dCode;

    public QuestionNavigationResponse(int status, ValueStore dataCode)
    {
        sCode = status;
        dCode = dataCode;
    }

    public int getStatusCode()
    {
        return sCode;
    }

    public ValueStore getDataCode()
    {
        return dCode;
    }
}
