/*
 * Keeps refresh counters in a private SharedPreferences file so screens can tell whether their
 * cached data is stale. Parent counters (category, newest, "my") are raised by their refresh_
 * methods. Dependent entries (sub-categories, category stories and the four personal lists) store
 * a snapshot of their parent's counter when they reload, and their needRefresh_ check reports
 * stale while that snapshot lags behind the parent. Every instance method uses the static sp that
 * getInstance sets, so getInstance must run before any of them.
 */
package com.jh.mvp.common.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * 类说明：刷新管理器(缓存)
 */
public class CacheRefreshManager {
	private static CacheRefreshManager manager;
	/**
	 * Opened only on the first getInstance call, from the application context that AppSystem
	 * supplies.
	 */
	private static SharedPreferences sp;

	private final String SP_KEY_CATEGORY = "sp_key_category";  //分类
	private final String SP_KEY_CATEGORYSTORYS = "sp_key_categorystorys";  //分类下故事

	private final String SP_KEY_NEWEST = "sp_key_newest";	//首页最新

	private final String SP_KEY_MYPUBLISH = "sp_key_mypublish";	//我发表的
	private final String SP_KEY_MYCOLLECT = "sp_key_mycollect";	//我的收藏
	private final String SP_KEY_MYCUSTOM = "sp_key_mycustom";	//自定义歌单
	private final String SP_KEY_MYRECENTPLAY = "sp_key_myrecentplay";	//最近播放

	private final String SP_KEY_MY = "sp_key_my";	//我

	/**
	 * 更新文件名称
	 */
	private static final String KEY_SP_FILENAME = "cache_refresh_file";

	/**
	 * 获得一个标准的刷新管理器
	 * @return
	 */
	public static CacheRefreshManager getInstance() {
		// The first call creates both the instance and the preferences handle, and later calls
		// return the same object.
		if (manager == null) {
			manager = new CacheRefreshManager();
			sp = AppSystem.getInstance().getContext().getSharedPreferences(KEY_SP_FILENAME, Activity.MODE_PRIVATE);
		}
		return manager;
	}

	/**
	 * 标记分类更新标志
	 */
	public void refresh_Category() {
		int oldCount = getRefreshCount_Category();
		SharedPreferences.Editor editor = sp.edit();
		// Each call raises the category counter by one. Every sub-category and top-level
		// category-story snapshot is then older than the counter, so their needRefresh_ checks
		// turn true.
		editor.putInt(SP_KEY_CATEGORY, oldCount + 1);
		// commit writes synchronously, so a needRefresh_ call made right after this sees the new
		// value.
		editor.commit();
	}
	/**
	 * 分类刷新次数
	 * @return
	 */
	private int getRefreshCount_Category() {
		return sp.getInt(SP_KEY_CATEGORY, 0);
	}
	/**
	 * 判断分类是否需要刷新
	 * Category: 刷新基数
	 * @return
	 */
	public boolean needRefresh_Category() {
		int count = getRefreshCount_Category();
		// Only a counter that was never marked, or was cleared, reports a refresh; once it is
		// marked, this stays false until clearRefreshStatus runs.
		if (count <= 0) { //没有刷新过
			return true;
		}
		return false;
	}

	/**
	 * 标记分类更新标志
	 *
	 * 秘钥：[Category * 10000, (Category + 1) * 10000]
	 * @param categoryId
	 */
	public void refresh_SecondCategory(String categoryId) {
		int oldCount = getRefreshCount_SecondCategory(categoryId);
		// The stored value packs two numbers: the category counter at marking time times 10000,
		// plus this sub-category's own mark count in the lower four digits. For example, category
		// counter 2 and stored 10003 give 3 here and 20000 below, and 20004 is saved.
		oldCount = oldCount % 10000;
		int count = getRefreshCount_Category() * 10000;

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_CATEGORY + categoryId, count + oldCount + 1);
		editor.commit();

	}
	/**
	 * 分类刷新次数
	 * @return
	 */
	private int getRefreshCount_SecondCategory(String categoryId) {
		return sp.getInt(SP_KEY_CATEGORY + categoryId, 0);
	}
	/**
	 * 判断分类是否需要刷新
	 * SecondCategory: 刷新基数
	 * @param categoryId
	 * @return
	 */
	public boolean needRefresh_secondCategory(String categoryId) {
		int sCount = getRefreshCount_SecondCategory(categoryId);
		// Integer division recovers the category counter saved at marking. For example, 20004 /
		// 10000 = 2, so the entry is stale only after refresh_Category lifts the counter to 3 or
		// more.
		sCount = sCount / 10000;
		if(sCount < getRefreshCount_Category()){ //需要刷新
			return true;
		}
		return false;
	}



	/**
	 * 标记首页最新故事更新标志
	 */
	public void refresh_NewestStorys() {
		int oldCount = getRefreshCount_NewestStorys();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_NEWEST, oldCount + 1);
		editor.commit();
	}
	/**
	 * 首页最新故事更新次数
	 * @return
	 */
	private int getRefreshCount_NewestStorys() {
		return sp.getInt(SP_KEY_NEWEST, 0);
	}
	/**
	 * 判断首页最新故事是否需要刷新
	 * @return
	 */
	public boolean needRefresh_NewestStorys() {
		int count = getRefreshCount_NewestStorys();
		if (count <= 0) { //没有刷新过
			return true;
		}
		return false;
	}



	/**
	 * 标记分类下故事更新标志
	 * @param categoryId
	 */
	public void refresh_CategoryStorys(String parentCategoryId,String categoryId) {
		int count;
		// Stories of a top-level category snapshot the category counter. Stories of a child
		// category snapshot only the parent sub-category's own mark count, held in its lower four
		// digits.
		if(TextUtils.isEmpty(parentCategoryId)){ //没有父ID
			count = getRefreshCount_Category();
		}else { //有父ID
			count = getRefreshCount_SecondCategory(parentCategoryId);
			count = count % 10000;
		}
		SharedPreferences.Editor editor = sp.edit();
		// A key of its own, so a category's stories never overwrite its sub-category counter.
		editor.putInt(SP_KEY_CATEGORYSTORYS + categoryId, count);
		editor.commit();
	}
	/**
	 * 分类下故事刷新次数
	 * @return
	 */
	private int getRefreshCount_CategoryStorys(String categoryId) {
		return sp.getInt(SP_KEY_CATEGORYSTORYS + categoryId, 0);
	}

	/**
	 * 判断分类是否需要刷新
	 * Category: 刷新基数
	 * SecondCategory: 刷新基数
	 * CategoryStorys: 刷新次数
	 * @param categoryId
	 * @return
	 */
	public boolean needRefresh_CategoryStorys(String parentCategoryId,String categoryId) {
		if(TextUtils.isEmpty(parentCategoryId)) { //没有父ID
			// A snapshot of 0 against a category counter of 0 is not stale, so with nothing marked
			// this returns false.
			if (getRefreshCount_CategoryStorys(categoryId) < getRefreshCount_Category()) { //需要刷新
				return true;
			}
		}else { //有父ID
			// For example, a stored parent value of 20004 gives 4, and a stories snapshot of 3
			// means the parent was marked after the stories loaded.
			if (getRefreshCount_CategoryStorys(categoryId) < (getRefreshCount_SecondCategory(parentCategoryId) % 10000)) { //需要刷新
				return true;
			}
		}
		return false;
	}


	/**
	 * 标记我 更新标志
	 */
	public void refresh_My() {
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		// Raising this counter makes the published, collected, custom-playlist and recent-play
		// snapshots all lag at once, so all four report a refresh.
		editor.putInt(SP_KEY_MY, oldCount + 1);
		editor.commit();
	}
	/**
	 * 我 更新次数
	 * @return
	 */
	private int getRefreshCount_My() {
		return sp.getInt(SP_KEY_MY, 0);
	}
	/**
	 * 判断我 是否需要刷新
	 * @return
	 */
	public boolean needRefresh_My() {
		int count = getRefreshCount_My();
		if (count <= 0) { //没有刷新过
			return true;
		}
		return false;
	}



	/**
	 * 标记我发表的故事 更新标志
	 */
	public void refresh_PublishStorys() {
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		// Stores the current "my" counter rather than incrementing it, recording that the
		// published stories are up to date with that counter.
		editor.putInt(SP_KEY_MYPUBLISH, oldCount);
		editor.commit();
	}
	/**
	 * 我发表的故事 更新次数
	 * @return
	 */
	private int getRefreshCount_MyPublishStorys() {
		return sp.getInt(SP_KEY_MYPUBLISH, 0);
	}
	/**
	 * 判断我发表的故事 是否需要刷新
	 * My: 刷新基数
	 * PublishStorys: 刷新次数
	 * @return
	 */
	public boolean needRefresh__MyPublishStorys() {
		int myCount = getRefreshCount_My();
		int publishCount = getRefreshCount_MyPublishStorys();
		// Stale while the snapshot is below the "my" counter, for example a snapshot of 1 against
		// a counter of 2.
		if (publishCount < myCount) { //没有刷新过
			return true;
		}
		return false;
	}



	/**
	 * 标记我的收藏 更新标志
	 */
	public void refresh_MyCollectStorys() {
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYCOLLECT, oldCount);
		editor.commit();
	}
	/**
	 * 我的收藏 更新次数
	 * @return
	 */
	private int getRefreshCount_MyCollectStorys() {
		return sp.getInt(SP_KEY_MYCOLLECT, 0);
	}
	/**
	 * 判断我的收藏 是否需要刷新
	 * My: 刷新基数
	 * MyCollectStorys: 刷新次数
	 * @return
	 */
	public boolean needRefresh_MyCollectStorys() {
		int myCount = getRefreshCount_My();
		int count = getRefreshCount_MyCollectStorys();
		if (count < myCount) { //没有刷新过
			return true;
		}
		return false;
	}


	/**
	 * 标记我自定义歌单 更新标志
	 */
	public void refresh_MyCustomStorys(String playListId) {
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		// Each playlist id gets its own key, so reloading one playlist does not mark the others
		// fresh.
		editor.putInt(SP_KEY_MYCUSTOM + playListId, oldCount);
		editor.commit();
	}
	/**
	 * 我自定义歌单 更新次数
	 * @return
	 */
	private int getRefreshCount_MyCustomStorys(String playListId) {
		return sp.getInt(SP_KEY_MYCUSTOM + playListId, 0);
	}
	/**
	 * 判断我自定义歌单 是否需要刷新
	 * My: 刷新基数
	 * MyCustomStorys: 刷新次数
	 * @return
	 */
	public boolean needRefresh_MyCustomStorys(String playListId) {
		int myCount = getRefreshCount_My();
		int count = getRefreshCount_MyCustomStorys(playListId);
		if (count < myCount) { //没有刷新过
			return true;
		}
		return false;
	}



	/**
	 * 标记我最近播放 更新标志
	 */
	public void refresh_MyRecentPlayStorys() {
		int oldCount = getRefreshCount_My();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(SP_KEY_MYRECENTPLAY, oldCount);
		editor.commit();
	}
	/**
	 * 我最近播放 更新次数
	 * @return
	 */
	private int getRefreshCount_MyRecentPlayStorys() {
		return sp.getInt(SP_KEY_MYRECENTPLAY, 0);
	}
	/**
	 * 判断我最近播放 是否需要刷新
	 * My: 刷新基数
	 * 我最近播放: 刷新次数
	 * @return
	 */
	public boolean needRefresh_MyRecentPlayStorys() {
		int myCount = getRefreshCount_My();
		int count = getRefreshCount_MyRecentPlayStorys();
		if (count < myCount) { //没有刷新过
			return true;
		}
		return false;
	}
	
	/**
	 * 清除所有刷新记录
	 */
	public void clearRefreshStatus(){
		SharedPreferences.Editor editor = sp.edit();
		// After clearing, every counter reads 0. needRefresh_Category, needRefresh_NewestStorys
		// and needRefresh_My then return true, while every snapshot comparison, 0 < 0 or 0 / 10000
		// < 0, returns false.
		editor.clear();
		editor.commit();
	}
}
