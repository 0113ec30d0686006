/*
 * Checks that AFIPCookieManager, once created, sits behind the default CookieHandler. A cookie
 * stored through CookieHandler.put comes back both from CookieHandler.get and from getCookieValue
 * for its host, and clear() empties both.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.segInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AFIPCookieManagerTest {

    @Test
    public void cookiesSetThroughCookieHandlerComeBackFromTheWebViewStore() throws Exception {
        AFIPCookieManager manager = AFIPCookieManager.getInstance();
        URI page = URI.create("https://sistema.example.gob.ar/inicio");
        Map<String, List<String>> response = new HashMap<>();
        // The cookie arrives under the lower-case "set-cookie" key. The other header is expected
        // to leave no cookie.
        response.put("set-cookie", Collections.singletonList("token=abc"));
        response.put("X-Other", Collections.singletonList("ignored=1"));

        CookieHandler.getDefault().put(page, response);

        // get returns the stored cookie as a one-element list under the AFIPCookieManager.COOKIE
        // key.
        assertEquals(Collections.singletonList("token=abc"),
                CookieHandler.getDefault().get(page, new HashMap<String, List<String>>()).get(AFIPCookieManager.COOKIE));
        // getCookieValue takes a bare host name, not a URI, and ends each pair with "; ".
        assertEquals("token=abc; ", manager.getCookieValue("sistema.example.gob.ar"));

        manager.clear();
        assertEquals("", manager.getCookieValue("sistema.example.gob.ar"));
        // After clear() the map from get has no cookie key at all, not an empty list.
        assertFalse(CookieHandler.getDefault().get(page, new HashMap<String, List<String>>())
                .containsKey(AFIPCookieManager.COOKIE));
    }
}
