package unnamed;

import java.util.ArrayList;

/**
 * A list of UserInfo objects, introduced for convenience.
 */
public final class UserInfoList extends ArrayList {

    /**
     * Create an empty list; the arguments are not used.
     */
    public UserInfoList(final String f1, final String f2) {
    }
}
