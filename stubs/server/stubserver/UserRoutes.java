package stubserver;

/** Accounts, profile, follows, messages, collections, start screen, version check, news. */
final class UserRoutes {
    private UserRoutes() {
    }

    static void install(StubServer s) {
    }
}
