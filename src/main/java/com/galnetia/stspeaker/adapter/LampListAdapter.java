/*
 * Shows one row per lamp node from the activity's speaker service, with a name, an on/off image
 * and a brightness seek bar, and passes user actions to a SettingLampListener. refreshLampListData
 * rebuilds the list from the service and tells the view to redraw. The constructor calls it, and
 * so does each on/off click. getView finds a display name in the device database and falls back to
 * the node's own name, then sets every view of the row again. Starting a drag on a seek bar starts
 * a Runnable on workThreadHandler that reports brightness every 100 ms. Releasing the bar stops it
 * and sends the final value.
 */
package com.galnetia.stspeaker.adapter;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galnetia.stspeaker.Bluetooth2Device;
import com.galnetia.stspeaker.Bluetooth2DeviceSqlite;
import com.galnetia.stspeaker.NodeInfo;
import com.galnetia.stspeaker.R;
import com.galnetia.stspeaker.activity.SettingLampActivity;
import com.galnetia.stspeaker.listener.SettingLampListener;
import com.galnetia.stspeaker.widget.ThTextView;

import java.util.ArrayList;
import java.util.List;

//======================================================================
//Function:LampListAdapter
//======================================================================
public class LampListAdapter extends BaseAdapter
{
	private Context mcontext = null;
	SettingLampActivity parentAct = null;
	List<NodeInfo> lamplist = new ArrayList<NodeInfo>();

	/**
	 * Stays null until setListener is called. While it is null, clicks and drags are ignored,
	 * because every caller checks for null first.
	 */
	private SettingLampListener listener;

	public void setListener(SettingLampListener lis)
	{
		this.listener = lis;
	}

	/**
	 * It is created with no Looper argument, so it posts to the looper of the thread that builds
	 * the adapter.
	 */
	private Handler workThreadHandler = new Handler();

	public LampListAdapter(Context context, SettingLampActivity act)
	{

		parentAct = act;
		mcontext = context;
		// inflater用来找View
		inflater = LayoutInflater.from(context);
		lamplist.clear();
		refreshLampListData();
		Log.i("GALNETIA", "LampListAdapter lamplist size = " + lamplist.size());
	}

	/**
	 * The source list depends on the service mode. In audio-box mode it takes the list without the
	 * audio box and still removes any node whose isAudioBox is true. Otherwise it takes the list
	 * without the dongle. It ends with notifyDataSetChanged, so the ListView binds its rows again.
	 */
	public void refreshLampListData()
	{
		lamplist.clear();
		if (parentAct.speakerSer.isAudioBox())
		{
			ArrayList<NodeInfo> data = parentAct.speakerSer.getOderNodeListWithoutAudioBox();
			for (int i = 0; i < data.size(); i++)
			{
				// With [A, Box1, Box2, B], index 1 is removed, i goes back to 0 and then returns
				// to 1, which now holds Box2. Box2 is removed too, which leaves [A, B].
				if (data.get(i).isAudioBox())
				{
					data.remove(i);
					// stay on the same index, the next item has shifted into it
					i--;
				}
			}
			lamplist.addAll(data);
		}
		else
		{
			lamplist.addAll(parentAct.speakerSer.getOderNodeListWithoutDongle());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return lamplist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return lamplist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	class ViewHolder
	{
		private ImageView onOffBtn;
		private SeekBar seekBar;
		private ThTextView nameView;
		private ThTextView lostConnectionView;
		private View itemBgView;
	}

	private LayoutInflater inflater;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder lampHolder = null;
		if (convertView == null)
		{
			// 获得ViewHolder
			convertView = inflater.inflate(R.layout.adapter_led_list_item, null);

			lampHolder = new ViewHolder();
			lampHolder.nameView = (ThTextView) convertView.findViewById(R.id.lampname);
			lampHolder.onOffBtn = (ImageView) convertView.findViewById(R.id.on_off);
			lampHolder.seekBar = (SeekBar) convertView.findViewById(R.id.sb_control);
			lampHolder.lostConnectionView = (ThTextView) convertView.findViewById(R.id.lost_connection);
			lampHolder.itemBgView = convertView.findViewById(R.id.item_bg);
			// 缓存ViewHolder，便于下次再中重用
			convertView.setTag(lampHolder);
			Log.i("GALNETIA", "LampListAdapter getView convertView = null");
		}
		else
		{
			lampHolder = (ViewHolder) convertView.getTag();
			Log.i("GALNETIA", "LampListAdapter getView convertView is noe null");
		}

		// 获取数据
		final NodeInfo mlampNode = lamplist.get(position);

		final long mnodeAddr = mlampNode.getNodeAddr();
		if (mnodeAddr != 0)
		{
			// The format pads to width 10, counting the 0X prefix. So the address 0x1A2B gives
			// "0X00001A2B", and the text after X, "00001A2B", is the key passed to findDevice.
			String value = String.format("%1$#010X", (mnodeAddr));
			String str = value.substring(value.indexOf("X") + 1, value.length());
			Bluetooth2Device device = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(str);
			if (null != device)
			{
				// A node that is not active keeps its name, but the lost_connection string is
				// added after two spaces.
				if (mlampNode.isActived())
				{
					lampHolder.nameView.setText(device.getDeviceName());
				}
				else
				{
					lampHolder.nameView.setText(device.getDeviceName() + "  "
							+ mcontext.getString(R.string.lost_connection));
				}

			}
			else
			{
				if (mlampNode.isActived())
				{
					lampHolder.nameView.setText(mlampNode.getNodeName());
				}
				else
				{

					lampHolder.nameView.setText(mlampNode.getNodeName() + "  "
							+ mcontext.getString(R.string.lost_connection));
				}
			}
		}
		else
		{
			// get bluetooth device from database by mac address, then setting text
			Bluetooth2Device deviceMaster = Bluetooth2DeviceSqlite.getSingleton(mcontext).findDevice(
					mlampNode.getMacAddress());
			// This MAC path does not check isActived, so it never adds the lost-connection text.
			if (null != deviceMaster)
			{
				lampHolder.nameView.setText(deviceMaster.getDeviceName());
			}
			else
			{
				lampHolder.nameView.setText(mlampNode.getNodeName());
			}
		}

		Log.i("GALNETIA", "LampListAdapter getView opsiton = " + position + ", test = " + mlampNode.getNodeName());

		// This string is only used for logging.
		String LampBrightness2Str = Integer.toString(mlampNode.getLampBrightness2(), 10);

		Log.i("GALNETIA", String.format("LampListAdapter. LampBrightness2Str = %s", LampBrightness2Str));

		// A value of 1 shows lightsetting_off, sets the bar to 0 and disables it. Any other value
		// shows lightsetting_on and sets the bar to the node's brightness2.
		if (mlampNode.getLampOnOff() == 1)
		{
			lampHolder.onOffBtn.setImageResource(R.drawable.lightsetting_off);
			lampHolder.seekBar.setProgress(0);
			lampHolder.seekBar.setEnabled(false);
		}
		else
		{
			lampHolder.onOffBtn.setImageResource(R.drawable.lightsetting_on);
			lampHolder.seekBar.setProgress(mlampNode.getLampBrightness2());
			lampHolder.seekBar.setEnabled(true);
		}

		// The click handler keeps position and reads lamplist only when it is clicked. It acts on
		// whatever node sits at that index after any refresh.
		lampHolder.onOffBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onSettingLampOnOffFinished(lamplist.get(position));
					// The list is reloaded after the listener runs, so the rows are drawn again
					// from the nodes the service holds now.
					refreshLampListData();
				}
			}
		});

		// These four calls run on every bind, so a recycled row always shows the bar, the standard
		// background, no separate lost-connection label and the normal name colour.
		lampHolder.seekBar.setVisibility(View.VISIBLE);
		lampHolder.itemBgView.setBackgroundResource(R.drawable.shape_lightsetting_bg);
		lampHolder.lostConnectionView.setVisibility(View.GONE);
		lampHolder.nameView.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));

		// The holder is copied to a final local so the anonymous listener can use it.
		final ViewHolder holder = lampHolder;
		SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// The name turns red while the user drags and goes back to gray when the bar is
				// released.
				createLightnessChangeTimer(seekBar, position);
				holder.nameView.setTextColor(mcontext.getResources().getColor(R.color.text_red));
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				holder.nameView.setTextColor(mcontext.getResources().getColor(R.color.text_plain_gray_deep));
				// The repeating reports stop first, and then the released progress is sent once
				// more as the last value.
				workThreadHandler.removeCallbacks(lightnessChangeTimer);
				if (listener != null)
				{
					listener.onBrightnessChanged(lamplist.get(position), seekBar.getProgress());
				}
			}
		};
		lampHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);

		return convertView;
	}

	/**
	 * Holds the latest repeating report. createLightnessChangeTimer replaces it at each touch
	 * start, and onStopTrackingTouch removes whatever it holds at that moment.
	 */
	Runnable lightnessChangeTimer;

	// repeatedly reports the seek bar progress every 100 ms while the user drags it
	private void createLightnessChangeTimer(final SeekBar seekbar, final int position)
	{
		lightnessChangeTimer = new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onBrightnessChanged(lamplist.get(position), seekbar.getProgress());
				}
				// It posts itself again through the field, so each run schedules the next one
				// until removeCallbacks is called with this object.
				workThreadHandler.postDelayed(lightnessChangeTimer, 100);
			}
		};
		workThreadHandler.postDelayed(lightnessChangeTimer, 100);
	}

	/**
	 * Sets a vertical linear gradient on the paint, from start to end, over one line height
	 * (fm.bottom - fm.top), clamped outside that range. The paint is changed in place, and name is
	 * not read.
	 */
	public static void shaderText(Paint paint, String name, int start, int end)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		Shader mShader = new LinearGradient(0, 0, 0, fm.bottom - fm.top, start, end, Shader.TileMode.CLAMP);
		paint.setShader(mShader);
	}
}
