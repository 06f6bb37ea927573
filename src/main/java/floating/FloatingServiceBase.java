/*
 * Abstract Service base that adds no members of its own.
 */
package floating;

import android.app.Service;

public abstract class FloatingServiceBase extends Service {
}
