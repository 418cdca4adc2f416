/*
 * Shows the stories of one user-defined playlist, read from a local table and refreshed from the
 * server on demand. The playlist id and name come from the hosting activity's intent, and rows are
 * loaded from MyCustomStorysDBService using the last logged-in user and that id. Server requests
 * finish in BBStoryHttpResponseHandler callbacks, which write to the local database and then post
 * MSG_UPDATE to mHandler. The handler reloads the list from the database and ends the
 * pull-to-refresh spinner. Long-press opens a dialog to move or delete a story, taps start
 * playback through PlayController, and play-state callbacks post LISTUPDATE so the rows redraw.
 */
package com.jh.mvp.mystory.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.CacheRefreshManager;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.MyStoryListEditDialog;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.mystory.adapter.MyCustomPlayStoryAdapter;
import com.jh.mvp.mystory.db.MyCustomStorysDBService;
import com.jh.mvp.mystory.net.DeleteMyCustomListStoryAPI;
import com.jh.mvp.mystory.net.GetCustomPlayListAPI;
import com.jh.mvp.play.activity.AudioPlayActivity;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayControllerDTO;
import com.jh.mvp.play.util.PlayListUtil;
import com.jh.mvp.video.VideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pull-to-refresh, item-click and item-long-click listener, so the overrides below
 * are wired in onCreateView by passing this.
 */
public class MyCustomPlayListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Message codes for mHandler; with LISTUPDATE (0) they take the distinct values 0 to 4, so
     * each code reaches exactly one case in MyHandler.handleMessage. MSG_SYNC is also reused as
     * the non-zero type argument in onPullUpToRefresh.
     */
    private static final int MSG_UPDATE = 1;
    private static final int MSG_SYNC = 2;
    private static final int MSG_ERROR = 3;
    private static final int DELETE_SUS = 4;

    private Context mContext;
    /** 数据 */
    private List<StoryExpandDTO> mStoryList;
    private ListView mListView;
    private RefreshableListView mListViewControl;
    private MyCustomPlayStoryAdapter mAdapter;
    private String mPlaylistId;
    private MyCustomStorysDBService db;
    private String mPlaylistName;
    private TextView mEmptyView;
    private PlayController.OnPlayStateListener mOnPlayStateListener;
    /**
     * Static, so it is shared by every instance of this fragment. onPause sets it true and each
     * initCacheCustomStoryList sets it false, so onResume reloads from the database only after a
     * pause, not on the first resume that follows onCreateView's own load.
     */
    private static boolean reFreshing = true;
    private Handler mHandler;
    private static final int LISTUPDATE = 0;
    private StoryOperateDialog mStoryDialog;

    private StoryMoveDialog moveDialog;

    private MyStoryListEditDialog dialog;

    /**
     * The story last long-pressed; the move and delete actions read it when they run, so they act
     * on whichever row was pressed most recently.
     */
    private StoryExpandDTO myOperateStory;

    public static void forceRefresh() {
    }

    public static void forceRefreshLocal() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The adapter is built on this same list object, and later reloads clear and refill it in
        // place, so the adapter keeps seeing the current rows.
        mStoryList = new ArrayList<StoryExpandDTO>();
        // Created in onCreate on the main thread, so this Handler is bound to the main looper and
        // every posted message is handled there.
        mHandler = new MyHandler();

        db = new MyCustomStorysDBService(this.mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The name is kept because getCustomStoryListFromService looks the id up again by name
        // before talking to the server.
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
        mPlaylistName = getActivity().getIntent().getStringExtra("typeName");

        if (TextUtils.isEmpty(mPlaylistId)) {
            getActivity().finish();
        }
        View view = inflater.inflate(R.layout.fragment_my_customlist, null);
        mListViewControl = view.findViewById(R.id.my_customlist_list);
        mListView = mListViewControl.getRefreshableView();
        mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);

        mListView = mListViewControl.getRefreshableView();

        mEmptyView = view.findViewById(R.id.empty);

        if (mStoryList == null) {
            mStoryList = new ArrayList<StoryExpandDTO>();
        }
        mAdapter = new MyCustomPlayStoryAdapter(mContext, mStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mOnPlayStateListener = new PlayListen();
        PlayController.getInstance().addPlayStateListener(mOnPlayStateListener);
        // The ListView shows mEmptyView instead of rows whenever the adapter reports no items.
        mListView.setEmptyView(mEmptyView);

        // Cached rows are shown first; a server fetch with type 0 follows only when
        // CacheRefreshManager reports this playlist as due.
        initCacheCustomStoryList();
        if (CacheRefreshManager.getInstance().needRefresh_MyCustomStorys(mPlaylistId)) {
            getCustomStoryListFromService(0);
        }
        return view;
    }


    @Override
    public void onResume() {
        if (reFreshing) {
            initCacheCustomStoryList();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        reFreshing = true;
        super.onPause();
    }

    private void initCacheCustomStoryList() {
        reFreshing = false;
        // Rows are keyed by both the last logged-in user and the playlist id, so the same playlist
        // id under another user gives different rows.
        List<StoryExpandDTO> stories = db.queryMyCustomStorys(ILoginService.getIntance().getLastUserId(), mPlaylistId);
        mStoryList.clear();
        if (stories != null && stories.size() > 0) {
            mStoryList.addAll(stories);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A type of 0 wipes this playlist's uploaded stories locally before inserting the server list;
     * any other value, such as 2 from a pull-up, keeps them and inserts on top. A playlist already
     * uploaded is fetched; otherwise it is created on the server from local entries and the local
     * rows are re-keyed to the new server id.
     */
    private void getCustomStoryListFromService(final int type) {
        // The spinner starts at once, and each path ends it: directly when offline, otherwise
        // through the MSG_UPDATE that every branch sends.
        mListViewControl.setRefreshing();
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            mListViewControl.onRefreshComplete();
        } else {
            // The refresh is recorded before any request is sent, whatever the request's outcome.
            CacheRefreshManager.getInstance().refresh_MyCustomStorys(mPlaylistId);
            if (mPlaylistId == null || mPlaylistId.length() == 0) {
                mHandler.sendEmptyMessage(MSG_UPDATE);
                return;
            }
            final String userId = ILoginService.getIntance().getLastUserId();
            final MyDbService dbService = new MyDbService(this.mContext);
            // From here mPlaylistId holds the id stored locally for mPlaylistName and this user,
            // not the intent value.
            mPlaylistId = dbService.getTypeIdByTypeName(userId, mPlaylistName);
            boolean isUpload = dbService.checkPlayListIsUpload(userId, mPlaylistId);
            if (isUpload) {

                GetCustomPlayListAPI api = new GetCustomPlayListAPI(AppSystem.getInstance().getAppId(), mPlaylistId);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if (response != null && response.getStatus()) {
                            if (type == 0) {// 先清空表中自定义列表的所有故事，再添加
                                // Only the uploaded stories are deleted, so stories added offline
                                // and not yet uploaded stay in the table.
                                db.deleteUploadCustomStorys(userId,mPlaylistId);
                            }

                            GetCustomPlayListAPI.GetCustomPlayListResponse resp = (GetCustomPlayListAPI.GetCustomPlayListResponse) response;
                            List<StoryExpandDTO> dtos = resp.getCustomPlayList();
                            if (dtos != null && dtos.size() > 0) {
                                db.insertMyCustomStorys(userId,mPlaylistId, dtos, true);
                            }
                        }
                        // Sent on success and on failure alike, so the list always reloads from
                        // the database and the spinner stops, with the view work done on the main
                        // thread.
                        mHandler.sendEmptyMessage(MSG_UPDATE);
                    }
                });
                BBStoryRestClient.execute(api);
            } else {
                // Collects the locally stored stories of this playlist so the server copy is
                // created with them in one request.
                List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(ILoginService.getIntance().getLastUserId(),mPlaylistId);
                final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), mPlaylistName, mPlaylistId, entities);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if (response != null && response.getStatus()) {
                            CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
                            // The server answers with its own play id; the playlist type row and
                            // every story row are moved from the old local id to it, and
                            // mPlaylistId follows so later deletes and plays use the server id.
                            dbService.updateMyStoryType(ILoginService.getIntance().getLastUserId(),api.getOldPlayListId(), resp.getPlayId(), 1);
                            // A fresh service local to this callback, distinct from the db field.
                            MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
                            db.updateStoryPlayListId(ILoginService.getIntance().getLastUserId(),api.getOldPlayListId(), resp.getPlayId());
                            mPlaylistId = resp.getPlayId();
                        }
                        mHandler.sendEmptyMessage(MSG_UPDATE);
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉刷新
        getCustomStoryListFromService(0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉加载更多
        getCustomStoryListFromService(MSG_SYNC);
    }


    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onDestroyView() {

        // Queued reloads, syncs, error toasts and redraws are dropped so the handler does not
        // touch the list after the view is torn down.
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(LISTUPDATE);
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_ERROR);

        // Pairs with the addPlayStateListener in onCreateView, so the singleton PlayController
        // holds this listener only while the view exists.
        PlayController.getInstance().removePlayStateListener(mOnPlayStateListener);
        super.onDestroyView();
    }

    /**
     * Turns play-state, story-change and completion callbacks into LISTUPDATE posts, so the
     * adapter redraw runs on the main thread whichever thread PlayController calls from.
     */
    private class PlayListen implements PlayController.OnPlayStateListener {

        @Override
        public void onProgressChanged(long duration, long position, int bufferPercent) {
        }

        @Override
        public void onPlayError(PlayControllerDTO story) {

        }

        @Override
        public void onPlayStateChanged(MediaPlayerService.State state) {
            mHandler.sendEmptyMessage(LISTUPDATE);

        }

        @Override
        public void onPlayStoryChanged(PlayControllerDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);

        }

        @Override
        public void onPlayCompleted(PlayControllerDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);


        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows; with one header, position 3 maps to mStoryList index 2.
        // Header rows and positions past the list return false, so the press is not consumed.
        if (position < mListView.getHeaderViewsCount()) {
            return false;
        }
        position = position - mListView.getHeaderViewsCount();
        if (position < mStoryList.size()) {

            myOperateStory = mStoryList.get(position);
            // Built once and reused; its button callbacks read myOperateStory only when pressed,
            // so they always act on the latest long-pressed story.
            if (mStoryDialog == null) {
                mStoryDialog = new StoryOperateDialog(getActivity());
                mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

                    @Override
                    public void share() {

                    }

                    @Override
                    public void edit() {

                    }

                    @Override
                    public void delete() {
                        showDeleteDialog();
                        mStoryDialog.dismiss();
                    }

                    @Override
                    public void cancle() {
                        mStoryDialog.cancel();
                    }

                    @Override
                    public void addTo() {
                        AddToOtherPlayList();
                        mStoryDialog.dismiss();
                    }

                });
            }
            // Set on every show: the window is anchored to the bottom with the slide-in style.
            Window window = mStoryDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialog_bottom_enterandout);
            mStoryDialog.show();
            return true;
        }
        return false;
    }

    /**
     * The move dialog is reused, so the story and current playlist id are set, and the dialog
     * refreshed, before each show.
     */
    private void AddToOtherPlayList() {
        if (moveDialog == null) {
            moveDialog = new StoryMoveDialog(getActivity());
        }

        moveDialog.setStoryExpandDTO(myOperateStory);
        moveDialog.setCurPlayListId(mPlaylistId);
        moveDialog.forseRefresh();
        moveDialog.show();

    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_story);
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the OK button starts the deletion; cancel just closes the dialog.
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteStoryFromServer();
            }
        });
        builder.show();
    }

    /**
     * A story not yet uploaded is removed from the local table at once with no network call.
     * Otherwise a delete request carrying a one-id list goes to the server; on success DELETE_SUS
     * carries the story to the handler, which removes the local row, and on failure the server's
     * message is shown.
     */
    private void deleteStoryFromServer() {
        // Captured in a final local so the callback removes the story pressed now, even if
        // myOperateStory changes before the response arrives.
        final StoryExpandDTO deleteStory = myOperateStory;
        final String userId = ILoginService.getIntance().getLastUserId();
        StoryExpandDTO dto=db.queryUnUploadCustomStory(userId,mPlaylistId,myOperateStory.getId());
        if(dto!=null){
            db.deleteUnUploadCustomStory(userId,mPlaylistId,myOperateStory.getId());
            initCacheCustomStoryList();
            Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
        }else{
            if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
                Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(myOperateStory.getId());
                DeleteMyCustomListStoryAPI api = new DeleteMyCustomListStoryAPI(mPlaylistId, ids);
                new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                        if (response != null && response.getStatus()) {
                            Message msg = Message.obtain();
                            msg.obj = deleteStory;
                            msg.what = DELETE_SUS;
                            mHandler.sendMessage(msg);
                        } else {
                            // getActivity returns null once the fragment is detached, so the toast
                            // is skipped if the response comes back after that.
                            Context context = getActivity();
                            if (context != null) {
                                Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                BBStoryRestClient.execute(api);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are ignored and the position shifted to a list index, as in onItemLongClick.
        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        position = position - mListView.getHeaderViewsCount();
        StoryExpandDTO dto = mStoryList.get(position);


        if (dto != null) {
            // 0: audio, 1: video, 2: image and text
            if (dto.getMediaType() == 0) {
                // No local file name is set, so the story is played from its media URL, and the
                // playlist context is set first so PlayController plays inside this custom
                // playlist.
                PlayControllerDTO playDto = new PlayControllerDTO();
                playDto.setId(dto.getId());
                playDto.setMediaFileName(null);
                playDto.setMediaType(dto.getMediaType());
                playDto.setMediaUrl(dto.getMediaUrl());
                playDto.setName(dto.getName());
                // Falls back to an empty name when the activity has no intent.
                String typeName = (getActivity().getIntent() == null) ? "" : getActivity().getIntent().getStringExtra("typeName");
                PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.customPlaylist, mPlaylistId, typeName, 0);
                PlayController.getInstance().play(playDto, false);
                AudioPlayActivity.startActivity(mContext);
            } else if (dto.getMediaType() == 1) {
                PlayControllerDTO playDto = new PlayControllerDTO();
                playDto.setId(dto.getId());
                playDto.setMediaFileName(null);
                playDto.setMediaType(dto.getMediaType());
                playDto.setMediaUrl(dto.getMediaUrl());
                playDto.setName(dto.getName());
                String typeName = (getActivity().getIntent() == null) ? "" : getActivity().getIntent().getStringExtra("typeName");
                PlayController.getInstance().setPlayListInfo(PlayListUtil.PlayListType.customPlaylist, mPlaylistId, typeName, 0);
                PlayController.getInstance().play(playDto, false);
                // 显示视频界面
                VideoActivity.startActivity(getActivity(), playDto, VideoActivity.VideoPlayMode.COMBINE);
            } else if (dto.getMediaType() == 2) {
                // Image-text stories skip PlayController and open a viewer by story id; unknown
                // media types only show a toast.
                ImageTextShowActivity.startImageTextShowActivity(getActivity(), dto.getId());
            } else {
                Toast.makeText(mContext, R.string.not_support, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mAdapter is null until onCreateView builds it, so messages that arrive before then
            // are ignored.
            if (mAdapter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    // Reloads rows from the database, which the server callback has just updated,
                    // then stops the spinner.
                    initCacheCustomStoryList();
                    mListViewControl.onRefreshComplete();
                    break;
                case MSG_SYNC:
                    // Runs a full refresh of type 0, so the uploaded stories are wiped and fetched
                    // again.
                    getCustomStoryListFromService(0);
                    break;
                case MSG_ERROR:
                    Context context = getActivity();
                    if (context != null) {
                        Toast.makeText(context, context.getString(R.string.playlist_get_error_msg), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LISTUPDATE:
                    mAdapter.notifyDataSetChanged();
                    break;
                case DELETE_SUS:
                    StoryExpandDTO story = (StoryExpandDTO) msg.obj;
                    // The server has already removed the story; this removes its uploaded local
                    // row using the id from the message, then reloads. The case then runs on into
                    // default, which only breaks.
                    db.deleteUploadCustomStory(ILoginService.getIntance().getLastUserId(), mPlaylistId, story.getId());

                    initCacheCustomStoryList();

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    }

                default:
                    break;
            }

        }

    }

}
