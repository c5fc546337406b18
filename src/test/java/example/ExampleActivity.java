/*
 * Runs the example app inside a MapActivity. onCreate makes one NBIContext and prints its
 * settings. It then tries a second context with another key and fr-CA, expecting
 * IllegalArgumentException while the first is alive. Next it runs the search, map, pins and
 * location examples in turn and prints the client GUID. onDestroy destroys the context, and
 * getNBIContext hands that same context to the map activity.
 */
package example;

import android.os.Bundle;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.MapActivity;

/**
 * The example app: creates the SDK's context against the service named by the "nbi.server"
 * setting ("host:port") and runs each area's jobs, printing what comes back.
 */
public class ExampleActivity extends MapActivity {

    private NBIContext context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = new NBIContext(this, "example-key", "en", "US");
        System.out.println("language " + context.getLanguage() + ", country " + context.getCountryCode()
                + ", version " + context.getNbiVersion() + ", carrier " + context.getCarrier());
        try {
            new NBIContext(this, "other-key", "fr", "CA");
        } catch (IllegalArgumentException e) {
            System.out.println("fr-CA refused; the live context keeps key " + context.getAPIKey());
        }
        SearchExample.run(this, context);
        // The map, pins and location examples throw checked exceptions, which onCreate cannot
        // throw. So they are wrapped in IllegalStateException, and any failure ends the run.
        try {
            MapExample.run(this, context);
            PinsExample.run(this, context);
            LocationExample.run(this, context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.out.println("client GUID " + java.util.Arrays.toString(context.getClientGuid()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context.destroy();
    }

    @Override
    protected NBIContext getNBIContext() {
        return context;
    }
}
