/*
 * Success callback that receives a Handler plus any number of untyped arguments.
 */
package pk.gov.rendanix.database;

import android.os.Handler;

public interface IOnSuccess {

    public void onSuccess(Handler handler, Object... arguments);
}
