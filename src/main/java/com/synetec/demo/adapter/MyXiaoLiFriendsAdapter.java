/*
 * Adapter that fills xiaolifriend_listview_item rows from a list of friend entities, showing
 * nickname, contact name, score, id and avatar. Rows are recycled through a ViewHolder stored in
 * the view's tag; xUtils injects the holder's views by id. Each bind rebinds listeners to the
 * row's entity. Score, person, name and head taps open HisHomeActivity, and the present tap
 * replaces the main container with a GiftFragment. Because the present handler casts the context
 * to MainActivity and looks up its main_present button, the adapter only works inside that
 * activity.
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

public class MyXiaoLiFriendsAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this default list with its argument, possibly null; getView indexes
	 * into it by position.
	 */
	public List<XiaoLiFriendsEntity> xiaoEntities = new ArrayList<XiaoLiFriendsEntity>();
	private Activity context;
	/**
	 * Overwritten on each present click; only the most recent transaction and fragment are held.
	 */
	private FragmentTransaction transaction;
	private GiftFragment present;
	private com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * Built from the activity; used to record that an account id has been picked.
	 */
	private ShareUtil shareUtil;

	public MyXiaoLiFriendsAdapter(List<XiaoLiFriendsEntity> xiaoEntities,
			Activity context) {
		this.xiaoEntities = xiaoEntities;
		this.context = context;
		shareUtil = new ShareUtil(context);
		options = new ImageSetConfig().options;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than a crash.
		return xiaoEntities == null ? 0 : xiaoEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the entity; callers must read xiaoEntities
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;

		// No recycled row, so inflate one and cache its holder in the tag; otherwise reuse the
		// cached holder.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.xiaolifriend_listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 里面是一个实体对象的设置
		final XiaoLiFriendsEntity entity = xiaoEntities.get(position);
		// The top name uses the nickname, while mMingZi below shows the contact nickname.
		holder.mName.setText(entity.getNickname());
		holder.mHead.setImageResource(R.mipmap.head_img);

		// Concatenation turns the number into text; an int passed to setText would be taken as a
		// resource id.
		holder.mScore.setText(entity.getScore() + "");

		holder.mPerson.setText(entity.getId() + "");

		holder.mMingZi.setText(entity.getContacts_nickname());
		// Null or empty URLs use the default head, which also resets an avatar left on a recycled
		// row.
		if (entity.getAvatar_url() != null
				&& !entity.getAvatar_url().equals("")) {
			ImageLoader.getInstance().displayImage(entity.getAvatar_url(),
					holder.mHead, options);
		} else {
			holder.mHead.setImageResource(R.mipmap.head_img);
		}

		// Listeners are replaced on every bind so a reused row never acts on a previous entity.
		holder.mScore_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent scoreIntent = new Intent(context,
						HisHomeActivity.class);
				// Passing the entity as an extra requires it to be Serializable or Parcelable.
				scoreIntent.putExtra("friend", entity);
				context.startActivity(scoreIntent);
			}
		});
		holder.mPresent_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				present = new GiftFragment();

				transaction = context.getFragmentManager().beginTransaction();
				// The cast makes MainActivity the required host. setKeyId runs before the commit,
				// so the key id is ready when the scheduled transaction runs.
				transaction.replace(R.id.main_fragments_container, present);
				((MainActivity) context).setKeyId(entity.getId() + "");

				transaction.commit();

				// Flags the account id in ShareUtil and selects the present tab so the tab bar
				// matches the GiftFragment.
				shareUtil.setHasAccountId(true);
				((RadioButton) context.findViewById(R.id.main_present))
						.setChecked(true);
			}
		});
		// Differs from the score click only by the "hisimpression" extra; the name and head clicks
		// repeat it.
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

		// Makes the avatar a tap target too, with the same intent as the person and name clicks.
		holder.mHead.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent headIntent = new Intent(context,
						HisHomeActivity.class);
				headIntent.putExtra("hisimpression", "hisimpression");
				headIntent.putExtra("friend", entity);
				context.startActivity(headIntent);
			}
		});

		return convertView;
	}

	public class ViewHolder {

		@ViewInject(R.id.xiaoli_list_head)
		private CircleImageView mHead;

		@ViewInject(R.id.xiaoli_list_name)
		private TextView mName;

		@ViewInject(R.id.xiaoli_list_score)
		private TextView mScore;

		@ViewInject(R.id.xiaoli_list_present)
		private TextView mPresent;

		@ViewInject(R.id.xiaoli_list_person)
		private TextView mPerson;

		@ViewInject(R.id.xiaoli_list_mingzi)
		private TextView mMingZi;
		
		@ViewInject(R.id.xiaoli_list_score_layout)
		private LinearLayout mScore_layout;

		@ViewInject(R.id.xiaoli_list_present_layout)
		private LinearLayout mPresent_layout;

		@ViewInject(R.id.xiaoli_list_person_layout)
		private LinearLayout mPerson_layout;

		public ViewHolder(View v) {
			// Must complete before getView reads any holder field; otherwise they stay null.
			ViewUtils.inject(this, v);
		}
	}

}
