/*
 * Wraps a USB card-reader helper for an Android app: init registers two broadcast receivers and
 * builds the helper, unInit unregisters them and drops it, and the card methods check the
 * init_suss flag before delegating to the helper. USB events reach the caller only as Message
 * codes on the Handler given to the constructor. ReadCard splits the helper's 4096-byte buffer
 * into base info, photo and fingerprint parts.
 */
package com.milatro.otg.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.libdecodewlt.RAW2BMP;

public class HsOtgApi {

	Context instance;

	Handler handler;

	public HsOtgApi(Handler handler, Context instance) {
		this.handler = handler;
		this.instance = instance;
	}

	HsUsbHepler usbHepler;//USB通讯对象

	/** 是否已初始化 */
	boolean init_suss = false;

	private String path;

	/**
	 * Decodes wlt into a 38556-byte intermediate buffer with HS_RAW2BMP, then BGR2BMP fills
	 * bmpdata and path from it; only HS_RAW2BMP's return code is passed back.
	 */
	public int unpack(byte[] wlt, byte[] bmpdata, String path) {
		byte[] temp = new byte[38556];
		int err = RAW2BMP.HS_RAW2BMP(wlt, temp, 602);
		RAW2BMP.BGR2BMP(temp, bmpdata, path);
		return err;
	}

	/**
	 * 初始化
	 * 
	 * @return 1：成功</br> -1：失败</br>
	 */
	public int init() {
		try {
			// The receivers stay registered from the first call, so a repeat call only builds a
			// fresh helper.
			if (init_suss) {

				usbHepler = new HsUsbHepler(instance);// 创建通讯类
			} else {
				IntentFilter suga = new IntentFilter();
				suga.addAction("com.android.USB_PERMISSION");
				instance.registerReceiver(mUsbReceiver, suga);
				IntentFilter filter1 = new IntentFilter();
				filter1.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				instance.registerReceiver(mUsbReceiver1, filter1);
				// The flag is set before the helper is built, so if the constructor throws, init
				// returns -1 while the receivers stay registered and unInit can still unregister
				// them.
				init_suss = true;
				usbHepler = new HsUsbHepler(instance);
			}
			return 1;
		} catch (Exception ex) {
			if (ex.getCause() != null) {
			}
		}
		return -1;
	}

	/**
	 * 反初始化
	 */
	public void unInit() {
		// Guards unregisterReceiver, which throws IllegalArgumentException on Android for a
		// receiver that is not registered.
		if (init_suss) {
			init_suss = false;

			instance.unregisterReceiver(mUsbReceiver);
			instance.unregisterReceiver(mUsbReceiver1);
			usbHepler = null;
		}
	}

	private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e("mUsbReceiver", action);
			if ("com.android.USB_PERMISSION".equals(action)) {

				Message message=Message.obtain();
				synchronized (this) {
					UsbDevice device = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						if (device != null) {
							Log.e("mUsbReceiver", device + "有权限");
							// The helper is rebuilt only when it is missing, such as after a
							// detach cleared it; a failure here is printed and what=1 is still
							// sent.
							if (usbHepler == null) {

								try {
									usbHepler = new HsUsbHepler(instance);
								} catch (Exception e) {
									e.printStackTrace();

								}// 创建通讯类
							}
							// A grant with a null device sends no message at all; a denial always
							// sends -99.
							message.what=1;
							handler.sendMessage(message);

						}
					} else {
						Log.e("mUsbReceiver", "permission denied for device 没有权限"
								+ device);
						message.what=-99;
						handler.sendMessage(message);
						
					}
				}
			}
		}
	};

	// USB设备拔出及无权限广播
	private final BroadcastReceiver mUsbReceiver1 = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

				// 获得拔下来的设备
				UsbDevice device = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				String deviceName = device.getDeviceName();
				if (device != null && device.equals(deviceName)) {
					Message message = new Message();
					// With init_suss already true, init only rebuilds the helper; if that fails,
					// code 99 with the closing text is sent and the helper is cleared.
					if (init() != 1) {
						message.what = 99;
						message.obj = "USB设备拔出，应用程序即将关闭。";
						handler.sendMessage(message);
						usbHepler = null;
					}
				}
			} else if ("com.android.USB_PERMISSION".equals(action)) {
				Message message = new Message();
				message.what = 100;
				message.obj = "USB设备无权限";
				handler.sendMessage(message);
			}
		}
	};

	/**
	 * 获取SAM卡ID
	 * 
	 * @return 未初始化时返回"",否则返回ID号
	 */
	public String GetSAMID() {
		// The flag is checked again after the helper call, so a value is returned only if the
		// object is still initialized.
		if (!init_suss) {
			return "";
		}
		String str = usbHepler.getSAMID();
		if (init_suss) {
			return str;
		}
		return "";
	}

	/**
	 * 检测是否有卡
	 * 
	 * @return 1：有卡</br> 0：未初始化</br> 2：寻卡或选卡失败</br>
	 */
	public int Authenticate(long Vid, long Pid) {
		if (!init_suss) {
			return 0;
		}
		// Find and select must each return 1 in that order; either failing gives 2.
		if (usbHepler.FindCard(Vid, Pid) != 1) {
			return 2;
		}
		if (usbHepler.SelectCard(Vid, Pid) != 1) {
			return 2;
		}
		return 1;
	}

	/**
	 * 寻卡选卡，不检查结果
	 * 
	 * @return 1：已执行</br> 0：未初始化</br>
	 */
	public int NotAuthenticate(long Vid, long Pid) {
		if (!init_suss) {
			return 0;
		}

		// Both results are ignored, so 1 is returned whenever the object is initialized.
		usbHepler.FindCard(Vid, Pid);
		usbHepler.SelectCard(Vid, Pid);

		return 1;
	}

	/**
	 * 读二代卡证
	 * 
	 * @return 1：成功</br> 0：未初始化</br> 2：读卡失败</br>
	 */
	public int ReadCard(HSIDCardInfo hsIDCardInfo, long Vid, long Pid) {
		try {
			if (!init_suss) {
				return 0;
			}
			byte[] bRet = new byte[4096];
			if (usbHepler.ReadCard(bRet, Vid, Pid) != 1) {
				return 2;
			}
			byte[] BaseInfo = new byte[256];
			byte[] HeadUrl = new byte[1024];
			byte[] FpInfo = new byte[1024];

			// Buffer layout: bytes 16 to 271 are base info, 272 to 1295 the wlt photo, 1296 to
			// 2319 the fingerprint data.
			System.arraycopy(bRet, 16, BaseInfo, 0, 256);
			System.arraycopy(bRet, 272, HeadUrl, 0, 1024);
			System.arraycopy(bRet, 1296, FpInfo, 0, 1024);
			hsIDCardInfo.setwltdata(HeadUrl);
			hsIDCardInfo.setFpDate(FpInfo);
			Utility.PersonInfoUtoG(BaseInfo, hsIDCardInfo);
			return 1;
		} catch (Exception ex) {
			// Any exception, including a null hsIDCardInfo, is reported as a read failure, 2.
			return 2;
		}
	}

	/**
	 * 解析照片数据
	 * 
	 * @param wlt
	 *            wlt照片数据
	 * @return 解析结果</br> -1：解析异常</br>
	 */
	public int Unpack(byte[] wlt, char[] idchar) {
		int result;
		try {

			// The code from PersonInfoPic is returned unchanged; only an exception becomes -1.
			result = Utility.PersonInfoPic(wlt, idchar);

			return result;
		} catch (Exception ex) {
			return -1;
		}

	}

}
