package jp.altemex.games.darkbladeex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jp.altemex.games.darkbladeex.data.Host;

import org.junit.Test;

public class HostManagerTest {
	@Test
	public void hostListJoinsHostsInOrderAndInitClearsThem() {
		HostManager.setHostArray(new Host[] { new Host("127.0.0.1", 9000), new Host("127.0.0.1", 9001) });
		HostManager.setHostReceived(true);
		assertEquals("127.0.0.1:9000,127.0.0.1:9001", HostManager.getHostList());

		HostManager.init();
		assertEquals("", HostManager.getHostList());
		assertFalse(HostManager.getHostReceived());
	}
}
