package com.galnetia.cloud;
import com.galnetia.stubs.cloud.CloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class TmpCloudLoader {
    @Test public void t() { CloudServer s = CloudServer.start(); s.addUser("loader@example.com","secret1","L"); System.out.println("LOADER-DEFAULT " + System.identityHashCode(CloudServer.class.getClassLoader()) + " " + s.url()); }
}
