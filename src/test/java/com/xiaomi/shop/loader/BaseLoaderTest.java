/*
 * Tests for the loaders' delivery through registered listeners. load() registers a listener that
 * collects every result in order, starts the loader, and waits until the given number of results
 * has arrived. The cart count call, refused by the stub server, comes back as a data error. The
 * home loader, started a second time, delivers its kept reply first and then the server's new one.
 */
package com.xiaomi.shop.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Loader;

import com.xiaomi.ShopTestCase;
import com.xiaomi.padshop.loader.CartCountLoader;
import com.xiaomi.padshop.loader.HomeInfoLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class BaseLoaderTest extends ShopTestCase {

    /**
     * Unchecked because Loader is used raw, so any loader's result type can be collected.
     */
    @SuppressWarnings("unchecked")
    static List<Object> load(Loader loader, final int deliveries) throws Exception {
        final List<Object> results = new ArrayList<Object>();
        loader.registerListener(0, (l, result) -> results.add(result));
        loader.startLoading();
        waitFor(deliveries + " deliveries", () -> results.size() >= deliveries);
        return results;
    }

    @Test
    public void aRefusedCallIsADataErrorWithTheServersReason() throws Exception {
        CartCountLoader.Result result = (CartCountLoader.Result) load(new CartCountLoader(RuntimeEnvironment.getApplication()), 1).get(0);
        assertEquals(BaseResult.ResultStatus.DATA_ERROR, result.getResultStatus());
        assertEquals("not logged in", result.getErrorDesc());
    }

    @Test
    public void theNextStartShowsTheKeptReplyBeforeTheServersNewOne() throws Exception {
        // This first load stores the reply. The server's home data then drops one section, so the
        // kept reply has 3 sections and the fresh one has 2.
        load(new HomeInfoLoader(RuntimeEnvironment.getApplication()), 1);

        server.data.getJSONObject("home").getJSONArray("sections").remove(0);
        List<Object> results = load(new HomeInfoLoader(RuntimeEnvironment.getApplication()), 2);
        assertFalse(((HomeInfoLoader.Result) results.get(0)).isError());
        assertEquals(3, ((HomeInfoLoader.Result) results.get(0)).mLandSections.size());
        assertEquals(2, ((HomeInfoLoader.Result) results.get(1)).mLandSections.size());
    }
}
