package stub;

/**
 * Stand-in for the Jq SDK's game server.
 */
public final class JqStub {

    static void register() {
    }

    private JqStub() {
    }
}
