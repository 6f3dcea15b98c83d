package standin;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server for one test class (as a @ClassRule) unless -Dstandin.external=true says it
 * already runs as a separate process (build/standin.sh start).
 */
public final class StandInRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        if (!Boolean.getBoolean("standin.external")) server = StandInServer.startFromSystemProperties();
    }

    @Override
    protected void after() {
        if (server != null) server.close();
        server = null;
    }
}
