/*
 * Lists the NodeInfo entries returned by the activity's speakerSer and lets the user pick each
 * speaker's sound channel and toggle its mute. getView resolves each node's display name, using a
 * name from Bluetooth2DeviceSqlite when one is found. It also restores the channel and mute look
 * from the NodeInfo and installs the click handlers. Each handler looks its node up again by
 * position and reports the change to a SettingSpeakerListener. It then recolors or swaps the row's
 * buttons at once instead of waiting for refreshSpeakerListData to reload the list.
 */
package com.galnetia.stspeaker.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingSpeakerActivity;
import com.galnetia.stspeaker.listener.SettingSpeakerListener;
import com.galnetia.stspeaker.service.command.SoundChannelCmd;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListAdapter extends BaseAdapter {

	private Context mcontext = null;
	private SettingSpeakerActivity parentAct = null;
	private LayoutInflater inflater;
	/**
	 * Private snapshot of the node list. Handlers read it at click time, so a row acts on whatever
	 * node sits at its position after the latest refresh.
	 */
	private List<NodeInfo> speakerlist = new ArrayList<NodeInfo>();
	/**
	 * Holds the row being bound. updateChannelIcon writes through this field, so it must be called
	 * from getView after the holder is assigned.
	 */
	private ViewHolder speakerHolder = null;
	private SettingSpeakerListener listener;

	class ViewHolder {
		private ThTextView nameView;
		private View btn_mute;
		private ThTextView btn_L;
		private ThTextView btn_LR;
		private ThTextView btn_R;
	}

	public SpeakerListAdapter(Context context, SettingSpeakerActivity act) {
		mcontext = context;
		parentAct = act;
		inflater = LayoutInflater.from(context);
		speakerlist.clear();
		speakerlist.addAll(parentAct.speakerSer.getOderNodeListWithoutAudioBox());
		Log.i("GALNETIA", "SpeakerListAdapter speakerlist size = "+speakerlist.size() );
	}

	public void refreshSpeakerListData() {
		speakerlist.clear();
		speakerlist.addAll(parentAct.speakerSer.getOderNodeListWithoutAudioBox());
		SpeakerListAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Must be set before any button is tapped, because the handlers call it without a null check.
	 */
	public void setListener(SettingSpeakerListener lis){
		listener = lis;
	}

	@Override
	public int getCount() {
		return speakerlist.size();
	}

	@Override
	public Object getItem(int position) {
		return speakerlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_sound_list_eui, null);
			speakerHolder = new ViewHolder();
			speakerHolder.nameView = (ThTextView) convertView.findViewById(R.id.speakername);
			speakerHolder.btn_mute = convertView.findViewById(R.id.btn_mute);
			speakerHolder.btn_L = (ThTextView) convertView.findViewById(R.id.btn_L);
			speakerHolder.btn_LR = (ThTextView) convertView.findViewById(R.id.btn_LR);
			speakerHolder.btn_R = (ThTextView) convertView.findViewById(R.id.btn_R);
			convertView.setTag(speakerHolder);
		}else{
			speakerHolder =  (ViewHolder)convertView.getTag();
		}
		final View mMute = speakerHolder.btn_mute;
		final ThTextView mBtnChannel_l = speakerHolder.btn_L;
		final ThTextView mBtnChannel_lr = speakerHolder.btn_LR;
		final ThTextView mBtnChannel_r  = speakerHolder.btn_R;
		
		NodeInfo nodeInfo = speakerlist.get(position);
		long mnodeAddr = nodeInfo.getNodeAddr();
		
		// A nonzero address is formatted with %1$#010X, ten characters including the 0X prefix,
		// and the part after X becomes the lookup key. For example, 0x1A2B becomes 0X00001A2B and
		// then 00001A2B. A stored device name is used before the node's own name, and an inactive
		// node gets the lost-connection text appended.
		if(mnodeAddr != 0){
			String value = String.format("%1$#010X", mnodeAddr);
			String str = value.substring(value.indexOf("X") + 1, value.length());
			Bluetooth2Device  bluetooth2Device = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(str);
			if(bluetooth2Device != null){
				if(nodeInfo.isActived()){
					speakerHolder.nameView.setText(bluetooth2Device.getDeviceName());
				}else {
					speakerHolder.nameView.setText(bluetooth2Device.getDeviceName()+ "  " + mcontext.getString(R.string.lost_connection));
				}
			}else{
				if(nodeInfo.isActived()){
					speakerHolder.nameView.setText(nodeInfo.getNodeName());
				}else{
					speakerHolder.nameView.setText(nodeInfo.getNodeName() + "  " + mcontext.getString(R.string.lost_connection));
				}
			}
		}else{
			// With a zero address the node is looked up by MAC address instead, and no
			// lost-connection text is added whatever its active state.
			Bluetooth2Device  bluetooth2Device = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(nodeInfo.getMacAddress());
			if(bluetooth2Device != null){
				speakerHolder.nameView.setText(bluetooth2Device.getDeviceName());
			}else{
				speakerHolder.nameView.setText(nodeInfo.getNodeName());
			}
		}
		
		Log.i("GALNETIA", "SpeakerListAdapter getView opsiton = "+position+", test = "+nodeInfo.getNodeName()+", Mute = "+(nodeInfo.getSpeakerMute()==1)+", channel = "+nodeInfo.getSpeakerChannel());
		
		// Rows are recycled, so every bind replaces the handlers. The new ones capture this call's
		// position and this row's own buttons.
		speakerHolder.btn_L.setOnClickListener(null);
		speakerHolder.btn_LR.setOnClickListener(null);
		speakerHolder.btn_R.setOnClickListener(null);
		speakerHolder.btn_mute.setOnClickListener(null);
		
		speakerHolder.btn_L.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is narrowed to int for the listener. The chosen channel's text turns
				// red and the other two turn gray straight away.
				long mnodeAddr = getNodeAddrFromPos(position);
				Log.i("GALNETIA", "btn_L.setOnClickListener mnodeAddr = " + mnodeAddr);
				listener.onSettingSpeakerChannelFinished((int)mnodeAddr, SoundChannelCmd.SOUND_CHANNEL_L);
				mBtnChannel_l.setTextColor(mcontext.getResources().getColor(R.color.text_red));
				mBtnChannel_lr.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
				mBtnChannel_r.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			}
		});
		speakerHolder.btn_LR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long mnodeAddr = getNodeAddrFromPos(position);
				Log.i("GALNETIA", "btn_LR.setOnClickListener mnodeAddr = " + mnodeAddr);
				listener.onSettingSpeakerChannelFinished((int)mnodeAddr, SoundChannelCmd.SOUND_CHANNEL_LR);
				mBtnChannel_l.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
				mBtnChannel_lr.setTextColor(mcontext.getResources().getColor(R.color.text_red));
				mBtnChannel_r.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			}
		});
		
		speakerHolder.btn_R.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long mnodeAddr = getNodeAddrFromPos(position);
				Log.i("GALNETIA", "btn_R.setOnClickListener mnodeAddr = " + mnodeAddr);
				// Channel codes are SoundChannelCmd's, matching updateChannelIcon.
				listener.onSettingSpeakerChannelFinished((int)mnodeAddr, SoundChannelCmd.SOUND_CHANNEL_R);
				
				mBtnChannel_l.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
				mBtnChannel_lr.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
				mBtnChannel_r.setTextColor(mcontext.getResources().getColor(R.color.text_red));
				
			}
		});
		speakerHolder.btn_mute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle reads the mute value stored in speakerlist, which this handler never
				// changes. A value of 0 sends 1 and shows the muted image, 1 sends 0 and shows the
				// unmuted image, and any other value does nothing. The stored value changes only
				// when refreshSpeakerListData reloads the list.
				long mnodeAddr = getNodeAddrFromPos(position);
				int PreMute = getMuteFromPos(position);
				Log.i("GALNETIA", "setOnClickListener mnodeAddr = " + mnodeAddr + ", PreMute = " + PreMute);
				if (PreMute == 0) {
					listener.onSettingSpeakerMuteFinished((int)mnodeAddr, 1);
					mMute.setBackgroundResource(R.drawable.btn_mute_selector_l);
				}
				if (PreMute == 1) {
					listener.onSettingSpeakerMuteFinished((int)mnodeAddr, 0);
					mMute.setBackgroundResource(R.drawable.btn_unmute_selector_l);
				}
			}
		});
		
		// Mute and channel are redrawn from the NodeInfo on every bind, so a recycled row shows
		// this node's state and not the previous node's.
		speakerHolder.btn_mute.setBackgroundResource(getSpeakerMuteDrawableID(nodeInfo.getSpeakerMute()));

		updateChannelIcon(nodeInfo.getSpeakerChannel());
		
		// The channel buttons always get their normal backgrounds; only the text color marks the
		// chosen channel.
		speakerHolder.btn_L.setBackgroundResource(R.drawable.btn_l_or_r_normal);
		speakerHolder.btn_LR.setBackgroundResource(R.drawable.btn_l_and_r_normal);
		speakerHolder.btn_R.setBackgroundResource(R.drawable.btn_l_or_r_normal);

		speakerHolder.nameView.setTextColor(mcontext.getResources().getColor(R.color.text_red));
		return convertView;
	}

	/**
	 * Reads the node at click time rather than bind time, so a refresh between bind and tap yields
	 * the new node at that position.
	 */
	private long getNodeAddrFromPos(int position) {
		return speakerlist.get(position).getNodeAddr();
	}
	
	private int getMuteFromPos(int position) {
		return speakerlist.get(position).getSpeakerMute();
	}

	// channel: SoundChannelCmd's 0 = left, 1 = right, 2 = left and right
	private void updateChannelIcon(int channel) {
		// A channel value that matches none of the three cases leaves the colors unchanged, which
		// on a recycled row are the previous node's colors.
		switch (channel) {
		case SoundChannelCmd.SOUND_CHANNEL_R:
			speakerHolder.btn_L.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			speakerHolder.btn_LR.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			speakerHolder.btn_R.setTextColor(mcontext.getResources().getColor(R.color.text_red));
			break;
		case SoundChannelCmd.SOUND_CHANNEL_L:
			speakerHolder.btn_L.setTextColor(mcontext.getResources().getColor(R.color.text_red));
			speakerHolder.btn_LR.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			speakerHolder.btn_R.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			break;
		case SoundChannelCmd.SOUND_CHANNEL_LR:
			speakerHolder.btn_L.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			speakerHolder.btn_LR.setTextColor(mcontext.getResources().getColor(R.color.text_red));
			speakerHolder.btn_R.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
			break;
		}
	}

	/**
	 * Maps 1 to the muted image and 0 to the unmuted one. Any other value returns 0, and
	 * setBackgroundResource(0) clears the background.
	 */
	private int getSpeakerMuteDrawableID(int Mute) {
		int drawableID = 0;
		switch (Mute) {
		case 1:
			drawableID = R.drawable.btn_mute_selector_l;
			break;
		case 0:
			drawableID = R.drawable.btn_unmute_selector_l;
			break;
		}
		return drawableID;
	}	
}
