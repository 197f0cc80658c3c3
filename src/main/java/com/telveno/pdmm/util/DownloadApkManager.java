/*
 * Decides whether the running app needs an upgrade and guides the user through it. checkAppVersion
 * passes the client version code and the server's latest and minimum supported codes to
 * SystemUtil.compareVersion. Depending on the result it shows an optional or a forced upgrade
 * dialog, then returns that result. Confirming starts a DownloadAPK for the server URL. Either
 * button then reports the choice through the optional DownloadApkManagerListener, with isForced
 * telling which dialog was shown.
 */
package com.telveno.pdmm.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telveno.pdmm.R;
import com.telveno.pdmm.constants.Constants;
import com.telveno.pdmm.model.VersionPo;

public class DownloadApkManager {
	private Context context;
	private VersionPo versionVo;
	private DownloadApkManagerListener mDownloadApkManagerListener = null;

	/**
	 * Callbacks fire after the button's own action has run. So onUpdate comes after the download
	 * starts and, when forced, after the main activity is torn down.
	 */
	public interface DownloadApkManagerListener {
		public void onUpdate(boolean isForced);

		public void onCancel(boolean isForced);
	}

	public DownloadApkManager(Context context, VersionPo versionVo) {
		this.context = context;
		this.versionVo = versionVo;
	}

	public DownloadApkManager(Context context, VersionPo versionVo,
			DownloadApkManagerListener downloadApkManagerListener) {
		this.context = context;
		this.versionVo = versionVo;
		this.mDownloadApkManagerListener = downloadApkManagerListener;
	}

	/**
	 * The result is compared against UPGRADE_NONEED, UPGRADE_HINT and UPGRADE_FORCE from
	 * Constants. Any other value shows no dialog but is still returned. The dialog does not block,
	 * so this returns before the user answers.
	 */
	public int checkAppVersion() {
		int serverVersionCode = versionVo.version;
		int serverMinVersionCode = versionVo.lastedSustainVersionCode;
		int clientVersionCode = CommUtil.getVersionCode();
		int versionStatus = SystemUtil.compareVersion(clientVersionCode,
				serverMinVersionCode, serverVersionCode);
		if (versionStatus != Constants.UPGRADE_NONEED) {
			if (versionStatus == Constants.UPGRADE_HINT) {
				showUpgradeDialog();
			} else if (versionStatus == Constants.UPGRADE_FORCE) {
				showForcedUpgradeDialog();
			}
		}

		return versionStatus;
	}

	private void showUpgradeDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								upgrade();
								setClickListener(true, false);
							}
						})
				.setNegativeButton(R.string.soft_update_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								setClickListener(false, false);
							}
						}).create();
		dialog.show();
	}

	/**
	 * Both buttons call SystemUtil.destroyMainActivity. Declining exits, and confirming tears down
	 * the main activity right after starting the download.
	 */
	private void showForcedUpgradeDialog() {
		Dialog dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.soft_update_forced_info)
				.setPositiveButton(R.string.soft_update_updatebtn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								upgrade();
								SystemUtil.destroyMainActivity();
								setClickListener(true, true);
							}
						})
				.setNegativeButton(R.string.soft_update_forced_exit,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SystemUtil.destroyMainActivity();
								dialog.dismiss();
								setClickListener(false, true);
							}
						}).create();
		dialog.show();
	}

	private void upgrade() {
		// SystemUtil.getFullImgPath turns versionVo.url into the download URL. A new DownloadAPK
		// is built on every call, so its running-task guard does not cover repeated confirmations.
		new DownloadAPK(context, SystemUtil.getFullImgPath(versionVo.url)).start();
	}

	public DownloadApkManagerListener getDownloadApkManagerListener() {
		return mDownloadApkManagerListener;
	}

	public void setDownloadApkManagerListener(
			DownloadApkManagerListener downloadApkManagerListener) {
		this.mDownloadApkManagerListener = downloadApkManagerListener;
	}

	/**
	 * Does nothing when no listener is set, so the dialogs work without one.
	 */
	private void setClickListener(boolean isConfirm, boolean isForced) {
		if (getDownloadApkManagerListener() != null) {
			if (isConfirm) {
				getDownloadApkManagerListener().onUpdate(isForced);
			} else {
				getDownloadApkManagerListener().onCancel(isForced);
			}
		}
	}
}
