package obvalin.sdk;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ObvalinConfigAttributesTest {

    private ObvalinConfigAttributes.Builder full() {
        return new ObvalinConfigAttributes.Builder()
                .setDeviceToken("device-token")
                .setApiKey("api-key")
                .setUserName("agent@example.com")
                .setLanguage("en");
    }

    @Test
    public void buildRefusesAnEmptyDeviceTokenApiKeyOrUserName() {
        assertThrows(IllegalArgumentException.class, () -> full().setDeviceToken("").build());
        assertThrows(IllegalArgumentException.class, () -> full().setApiKey(null).build());
        assertThrows(IllegalArgumentException.class, () -> full().setUserName("").build());
    }
}
