/*
 * Walks the CacheRefreshManager singleton through one ordered run: category, sub-category and
 * story stamps, then the My lists, then clearRefreshStatus. Each step builds on the counts the one
 * before left, so the asserts only hold in this order.
 */
package com.jh.mvp.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheRefreshManagerTest {
	@Test
	public void refreshRules() {
		CacheRefreshManager m = CacheRefreshManager.getInstance();
		// The singleton keeps its counts between tests, so it is cleared first to make the
		// category check start out due.
		m.clearRefreshStatus();
		assertTrue(m.needRefresh_Category());
		m.refresh_Category();
		m.refresh_Category();
		assertFalse(m.needRefresh_Category());
		// sub-category 7: category count 2 packed above its own count
		assertTrue(m.needRefresh_secondCategory("7"));
		m.refresh_SecondCategory("7");
		m.refresh_SecondCategory("7");
		assertFalse(m.needRefresh_secondCategory("7"));
		// A new category refresh outdates the stamp sub-category 7 took, so 7 is due again until
		// it is refreshed once more.
		m.refresh_Category();
		assertTrue(m.needRefresh_secondCategory("7"));
		m.refresh_SecondCategory("7");
		assertFalse(m.needRefresh_secondCategory("7"));
		// stories under parent 7 follow its own count (3), top-level ones the category count
		assertTrue(m.needRefresh_CategoryStorys("7", "71"));
		m.refresh_CategoryStorys("7", "71");
		assertFalse(m.needRefresh_CategoryStorys("7", "71"));
		// This bumps parent 7's own count past the stamp that stories 7/71 took, making them due
		// again.
		m.refresh_SecondCategory("7");
		assertTrue(m.needRefresh_CategoryStorys("7", "71"));
		assertTrue(m.needRefresh_CategoryStorys(null, "8"));
		m.refresh_CategoryStorys(null, "8");
		assertFalse(m.needRefresh_CategoryStorys(null, "8"));
		// stories of top-level category 7 keep its sub-category count apart
		m.refresh_CategoryStorys(null, "7");
		assertFalse(m.needRefresh_secondCategory("7") || m.needRefresh_CategoryStorys(null, "7"));
		// the My lists are due once the My base passes their stamp
		assertTrue(m.needRefresh_My());
		// Before refresh_My even a never-stamped playlist is not due; afterwards "p" and the three
		// other My lists are.
		assertFalse(m.needRefresh_MyCustomStorys("p"));
		m.refresh_My();
		assertFalse(m.needRefresh_My());
		assertTrue(m.needRefresh_MyCustomStorys("p") && m.needRefresh__MyPublishStorys() && m.needRefresh_MyCollectStorys()
				&& m.needRefresh_MyRecentPlayStorys());
		m.refresh_MyCustomStorys("p");
		m.refresh_PublishStorys();
		assertFalse(m.needRefresh_MyCustomStorys("p") || m.needRefresh__MyPublishStorys());
		assertTrue(m.needRefresh_MyCustomStorys("q"));
		m.clearRefreshStatus();
		assertTrue(m.needRefresh_Category() && m.needRefresh_My());
		assertFalse(m.needRefresh_secondCategory("7") || m.needRefresh_MyCustomStorys("q"));
	}
}
