package stub;

/**
 * Stand-in for the Galdarel SDK's game server.
 */
public final class GaldarelStub {

    static void register() {
    }

    private GaldarelStub() {
    }
}
