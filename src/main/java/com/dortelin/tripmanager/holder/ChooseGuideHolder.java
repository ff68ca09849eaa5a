/*
 * Lists a guide that can be invited, with name, description text and avatar. The holder itself is
 * the invite button's click listener, attached once in initViews; each fillData stores the guide's
 * id in the button's tag, and a click reads that tag back and hands it to
 * ChooseGuideCallback.onGuideInvite.
 */
package com.dortelin.tripmanager.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dortelin.tripmanager.MyApplication;
import com.dortelin.tripmanager.R;
import com.dortelin.tripmanager.bean.ChooseGuideBean;

public class ChooseGuideHolder extends BaseHolder<ChooseGuideBean>implements View.OnClickListener{
	private TextView tvName, tvDesc;
	private ImageView ivAvatar;
	private Button btnInvite;
	private ChooseGuideCallback callback;
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_invite:
				// The tag holds the id of the guide most recently bound to this row, so recycling
				// needs no new listener.
				String id = (String) view.getTag();
				callback.onGuideInvite(id);
			break;

		default:
			break;
		}
		
	}
	
	public interface ChooseGuideCallback{
		void onGuideInvite(String id);
	}

	public ChooseGuideHolder(View itemView,ChooseGuideCallback callback) {
		super(itemView);
		// The button listener was attached during super(); it reads callback only on click, after
		// this assignment.
		this.callback = callback;
	}

	@Override
	public void initViews(View itemView) {
		tvName = (TextView) itemView.findViewById(R.id.tv_name);
		tvDesc = (TextView) itemView.findViewById(R.id.tv_advantage);
		ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
		btnInvite = (Button) itemView.findViewById(R.id.btn_invite);
		btnInvite.setOnClickListener(this);
	}

	@Override
	public void fillData(ChooseGuideBean data) {
		tvName.setText(data.guideBean.realname);
		tvDesc.setText(data.desc);
		// Uses the avatar display options rather than the general ones used for product images.
		ImageLoader.getInstance().displayImage(data.guideBean.face,
				ivAvatar, MyApplication.getAvatarOptions());
		btnInvite.setTag(data.guideBean.id);
	}

}
