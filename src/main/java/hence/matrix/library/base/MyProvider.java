/*
 * Inherits all FileProvider behaviour unchanged, exposing it under this class's own name.
 */
package hence.matrix.library.base;

import androidx.core.content.FileProvider;

public class MyProvider extends FileProvider {
}
