/*
 * Checks that R.xml.network_security_config resolves to an XML resource whose root element is
 * network-security-config, and that the application info names that same resource as its network
 * security config.
 */
package com.jalvenor.melchemistryvr.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    @Test
    public void networkSecurityConfigResolves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XmlResourceParser parser = app.getResources().getXml(R.xml.network_security_config);
        // Skips the start-of-document event and any non-tag events until the root element's start
        // tag.
        while (parser.next() != XmlPullParser.START_TAG) { }
        assertEquals("network-security-config", parser.getName());
        // This value comes from the manifest's application entry, so the assertion ties the
        // manifest to this resource.
        assertEquals(R.xml.network_security_config, app.getApplicationInfo().networkSecurityConfigRes);
    }
}
