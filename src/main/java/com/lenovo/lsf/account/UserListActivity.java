/*
 * Lists the names of the device accounts of one fixed type and opens PsUserSettingActivity for the
 * tapped one. The list is rebuilt in every onResume, so accounts added or removed elsewhere appear
 * on return, and the activity closes itself when none remain. The adapter reads the userName
 * field, which initviews replaces before attaching a new adapter.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.lsf.R;
import com.lenovo.lsf.account.auth.AuthUser;

import java.util.ArrayList;

public class UserListActivity extends Activity implements View.OnClickListener {

	private ListView userlist;
	private MyAdapter adapter;
	private ArrayList<String> userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		intiTitle();
	}

	private void intiTitle() {
		ImageView titleBack = (ImageView) findViewById(R.id.title_back_image);
		TextView titleAppName = (TextView) findViewById(R.id.title_appname);
		View titleDivide = findViewById(R.id.title_divide);

		titleBack.setVisibility(View.VISIBLE);

		titleBack.setOnClickListener(this);
		titleAppName.setOnClickListener(this);
		titleDivide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three title views act as a back button.
		switch (v.getId()) {
		case R.id.title_back_image:
		case R.id.title_appname:
		case R.id.title_divide:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here rather than in onCreate picks up account changes made while another
		// screen was in front.
		initviews();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void initviews() {
		userName = getUsername();
		if (userName.size() < 1) {
			finish(); // 如果用户列表为0 退出该界面
		} else {
			// 用户列表有数据 并且不为0
			userlist = (ListView) findViewById(R.id.chooseuserlist);
			// A new adapter on each resume shows the freshly read userName list.
			adapter = new MyAdapter(this);
			userlist.setAdapter(adapter);
			userlist.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Names follow the order of AccountManager's array; the list is empty when there are no
	 * accounts.
	 */
	private ArrayList<String> getUsername() {
		ArrayList<String> list = new ArrayList<String>();
		Account[] accounts = AccountManager.get(this).getAccountsByType(
				"com.lenovo.lsf.account");
		if (accounts != null && accounts.length > 0) {
			for (Account a : accounts) {
				list.add(a.name);
			}
		}
		return list;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer userName field on each call, so the count always matches the list
			// from the latest initviews.
			return userName.size();
		}

		@Override
		public Object getItem(int position) {
			// Clicks do not use getItem or item ids; the listener indexes userName by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.userlist_item, null);
				holder.username = (TextView) convertView
						.findViewById(R.id.username_text);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.username.setText(userName.get(position).toString());

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView username;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(UserListActivity.this, PsUserSettingActivity.class);
			// The Account looked up by the tapped name is passed as the "account" extra.
			intent.putExtra("account", AuthUser.getAccountByName(UserListActivity.this, userName.get(position)));
			startActivity(intent);
		}

	};

}
