/*
 * Shows the user's chat contacts in EaseUI's contact list fragment. Contacts are fetched from the
 * Hyphenate server on a ThreadManager pool thread. Each one gets its avatar and nickname from
 * FriendUtils, and the resulting map is passed to the fragment on the UI thread. Only after that
 * is the fragment attached to the container. Tapping a contact opens ChatActivity.
 */
package com.dortelin.tripmanager.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.activity.base.BaseActivity;
import com.dortelin.tripmanager.bean.FriendBean;
import com.dortelin.tripmanager.bean.HttpResult;
import com.dortelin.tripmanager.manager.ThreadManager;
import com.dortelin.tripmanager.utils.FriendUtils;
import com.dortelin.tripmanager.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class FriendsActivity extends BaseActivity {

	private EaseContactListFragment contactListFragment;
	/**
	 * Filled on the worker thread and read on the UI thread only after runOnUiThread posts, so the
	 * map is complete before the fragment sees it.
	 */
	private HashMap<String, EaseUser> easeUsers;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();
		contactListFragment=new EaseContactListFragment();
		//联系人列表的点击事件
		contactListFragment.setContactListItemClickListener
				(new EaseContactListFragment.EaseContactListItemClickListener() {
			@Override
			public void onListItemClicked(EaseUser user) {
				// The Hyphenate username goes to ChatActivity as "userId", and the locally stored
				// nickname goes as "username".
				FriendBean friendBean = FriendUtils.getFriendByEmUsername(user.getUsername());
				startActivity(new Intent(FriendsActivity.this, ChatActivity.class)
						.putExtra("userId",user.getUsername()).putExtra("username",friendBean.getNickname()));
			}
		});
		initData();
	}

	private void initData() {
		ThreadManager.getThreadPool().execute(new Runnable(){
			@Override
			public void run() {
				try {
					// This is a network call, so it runs on the pool thread; if it or any lookup
					// throws, a toast says so and the fragment is never attached.
					List<String> users = EMClient.getInstance().contactManager().getAllContactsFromServer();
					easeUsers = new HashMap<String, EaseUser>();
					for(String username:users){
						EaseUser easeUser=new EaseUser(username);
						FriendBean friendBean = FriendUtils.getFriendByEmUsername(username);
						easeUser.setAvatar(friendBean.getAvatar());
						easeUser.setNickname(friendBean.getNickname());
						easeUsers.put(username, easeUser);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The contacts map is set before the fragment is attached, so the list
							// is already populated when it first shows.
							contactListFragment.setContactsMap(easeUsers);
							getSupportFragmentManager().beginTransaction().replace(R.id.container,contactListFragment).commit();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Utils.showToast(new HttpResult().msg, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	@Override
	public String getMyTitle() {
		return "好友";
	}
}
