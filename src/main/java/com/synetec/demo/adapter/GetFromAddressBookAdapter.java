/*
 * Adapter that turns a list of friend entities into rows, each showing the address-book nickname,
 * score, id and avatar. getView reuses recycled rows through a tag-stored ViewHolder whose fields
 * xUtils fills from @ViewInject ids. It then rebinds the click listeners for that row's entity.
 * The score, person and name areas open HisHomeActivity with that entity. The present area swaps a
 * GiftFragment into the hosting MainActivity and checks its present tab, so the context must be a
 * MainActivity.
 */
package com.synetec.demo.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synetec.demo.R;
import com.synetec.demo.activity.GiftFragment;
import com.synetec.demo.activity.HisHomeActivity;
import com.synetec.demo.activity.MainActivity;
import com.synetec.demo.entity.XiaoLiFriendsEntity;
import com.synetec.demo.utils.ImageSetConfig;
import com.synetec.demo.utils.ShareUtil;
import com.synetec.demo.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GetFromAddressBookAdapter extends BaseAdapter {

	/**
	 * Read by index in getView and sized in getCount. The constructor replaces this list with its
	 * argument, which may be null.
	 */
	public List<XiaoLiFriendsEntity> contacts = new ArrayList<XiaoLiFriendsEntity>();
	private Activity context;
	/**
	 * Both present and transaction are overwritten on every present click and only hold the latest
	 * one.
	 */
	private GiftFragment present;
	private FragmentTransaction transaction;
	/**
	 * Display options from ImageSetConfig, shared by every avatar load in this adapter.
	 */
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	private ShareUtil shareUtil;

	public GetFromAddressBookAdapter(List<XiaoLiFriendsEntity> contacts,
			Activity context) {
		// The caller's list itself is kept, so later changes to it show up after the adapter is
		// notified.
		this.contacts = contacts;
		this.context = context;
		shareUtil = new ShareUtil(context);
		options = new ImageSetConfig().options;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list draws nothing instead of failing.
		return contacts == null ? 0 : contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the entity; callers needing the friend must read
		// contacts.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflate only when there is no recycled view; otherwise the holder saved in the tag is
		// reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.friend_listview_item,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 里面是一个实体对象的设置
		final XiaoLiFriendsEntity entity = contacts.get(position);
		holder.mName.setText(contacts.get(position).getContacts_nickname());

		// Appending "" makes a String, because setText with an int would be read as a resource id.
		holder.mScore.setText(entity.getScore() + "");

		holder.mPerson.setText(entity.getId() + "");
		// A null or empty URL falls back to the default head; the else branch also clears a
		// recycled row's old avatar.
		if (entity.getAvatar_url() != null
				&& !entity.getAvatar_url().equals("")) {
			ImageLoader.getInstance().displayImage(entity.getAvatar_url(),
					holder.mHead, options);
		} else {
			holder.mHead.setImageResource(R.mipmap.head_img);
		}

		// Listeners are set on every bind so a recycled row acts on its current entity, captured
		// as final.
		holder.mScore_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent scoreIntent = new Intent(context,
						HisHomeActivity.class);
				// The entity travels as an extra, which requires it to be Serializable or
				// Parcelable.
				scoreIntent.putExtra("friend", entity);
				context.startActivity(scoreIntent);
			}
		});
		holder.mPresent_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				present = new GiftFragment();

				transaction = context.getFragmentManager().beginTransaction();
				// The cast needs the context to be a MainActivity. The key id is set before
				// commit, so it is in place when the fragment runs.
				transaction.replace(R.id.main_fragments_container, present);
				((MainActivity) context).setKeyId(entity.getId() + "");

				transaction.commit();

				// Records the chosen account in ShareUtil and checks the present tab to match the
				// shown fragment.
				shareUtil.setHasAccountId(true);
				((RadioButton) context.findViewById(R.id.main_present))
						.setChecked(true);
			}
		});
		// Same target as the score click, plus the "hisimpression" extra; the name click below
		// does the same.
		holder.mPerson_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent personIntent = new Intent(context,
						HisHomeActivity.class);
				personIntent.putExtra("hisimpression", "hisimpression");
				personIntent.putExtra("friend", entity);
				context.startActivity(personIntent);
			}
		});

		holder.mName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nameIntent = new Intent(context,
						HisHomeActivity.class);
				nameIntent.putExtra("hisimpression", "hisimpression");
				nameIntent.putExtra("friend", entity);
				context.startActivity(nameIntent);
			}
		});

		return convertView;
	}

	public class ViewHolder {

		@ViewInject(R.id.friend_list_head)
		private CircleImageView mHead;

		@ViewInject(R.id.friend_list_name)
		private TextView mName;

		@ViewInject(R.id.friend_list_score)
		private TextView mScore;

		@ViewInject(R.id.friend_list_present)
		private TextView mPresent;

		@ViewInject(R.id.friend_list_person)
		private TextView mPerson;

		@ViewInject(R.id.friend_list_score_layout)
		private LinearLayout mScore_layout;

		@ViewInject(R.id.friend_list_present_layout)
		private LinearLayout mPresent_layout;

		@ViewInject(R.id.friend_list_person_layout)
		private LinearLayout mPerson_layout;

		/**
		 * Fills the annotated fields from v; it must run before getView touches any of them.
		 */
		public ViewHolder(View v) {
			ViewUtils.inject(this, v);
		}
	}
}
