/*
 * Makes random ids by removing the dashes from a random UUID.
 */
package ids;

import java.util.UUID;

public class IdGenerator {
    /** A new random id of 32 hex digits. */
    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
