package com.galnetia.pulsea66.update;

public enum OtaUpdateResult
{
	UpdateStart,
	
	BleAdapterIsNotOpen, //蓝牙适配器未打开
    
	ConnectLampFailed, //连接蓝牙灯失败
	
	DownloadOtaFileFailed, //下载升级包失败
	
	UnSupportedOtaUpdate, //不支持OTA升级
	
	UpdateOtaFailed, //升级失败
	
	UpdateSuccessed, //升级成功
	
	NetworkNotConnected, //网络未连接
	
	DeviceIsDisconnected,//设备已断开
}
